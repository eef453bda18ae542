/*
 * Once the Play Billing client has connected, loads product details for the payments screen. The
 * premium payment type queries four subscription products, and every other type queries four
 * one-time credit packs. Each query reports back to its own activity callback.
 */
package app.payments;

import com.dratelio.android.home.payments.PaymentsActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;

public class BillingSetupListener implements BillingClientStateListener {
    public final PaymentsActivity activity;

    public BillingSetupListener(PaymentsActivity paymentsActivity) {
        this.activity = paymentsActivity;
    }

    public void onBillingSetupFinished(BillingResult billingResult) {
        // Any setup result other than OK stops here, so no product details are loaded and neither
        // activity callback runs.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        // Only an exact match with the premium payment type string takes the subscription branch;
        // any other value falls through to the credit packs.
        if (this.activity.paymentType.equals("DATOO_PREMIUM")) {
            ArrayList<String> skus = new ArrayList<>();
            skus.add("dratelio.1.week");
            skus.add("dratelio.1.month");
            skus.add("dratelio.3.months");
            skus.add("dratelio.6.months");
            // Query the subscription SKU details
            this.activity.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType("subs").build(), this.activity::onSubscriptionsLoaded);
            return;
        }
        ArrayList<String> skus = new ArrayList<>();
        skus.add("dratelio.100.credits");
        skus.add("dratelio.550.credits");
        skus.add("dratelio.1250.credits");
        skus.add("dratelio.2750.credits");
        // Query the in-app credit SKU details
        this.activity.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType("inapp").build(), this.activity::onCreditsLoaded);
    }
}
