package app.payments;

import com.dratelio.android.home.payments.PaymentsActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;

/**
 * Once billing setup completes, loads the SKU details that match the activity's payment type.
 */
public class BillingSetupListener implements BillingClientStateListener {
    public final PaymentsActivity activity;

    public BillingSetupListener(PaymentsActivity paymentsActivity) {
        this.activity = paymentsActivity;
    }

    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is success; any other setup result leaves the lists unloaded.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        // The premium type loads subscription SKUs; every other type, including "3X_POPULAR",
        // loads the credit packs.
        if (this.activity.paymentType.equals("DATOO_PREMIUM")) {
            PaymentsActivity paymentsActivity = this.activity;
            ArrayList arrayList = new ArrayList<>();
            arrayList.add("dratelio.1.week");
            arrayList.add("dratelio.1.month");
            arrayList.add("dratelio.3.months");
            arrayList.add("dratelio.6.months");
            ArrayList skus = new ArrayList<>(arrayList);
            // Query the subscription SKU details
            paymentsActivity.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType("subs").build(), paymentsActivity::onSubscriptionsLoaded);
            return;
        }
        PaymentsActivity paymentsActivity2 = this.activity;
        ArrayList arrayList2 = new ArrayList<>();
        arrayList2.add("dratelio.100.credits");
        arrayList2.add("dratelio.550.credits");
        arrayList2.add("dratelio.1250.credits");
        arrayList2.add("dratelio.2750.credits");
        ArrayList skus2 = new ArrayList<>(arrayList2);
        // Query the in-app credit SKU details
        paymentsActivity2.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus2).setType("inapp").build(), paymentsActivity2::onCreditsLoaded);
    }
}
