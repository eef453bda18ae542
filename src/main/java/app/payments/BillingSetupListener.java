package app.payments;

import android.text.TextUtils;

import com.dratelio.android.home.payments.PaymentsActivity;

import d.b.a.a.b0;
import d.b.a.a.c_2;
import d.b.a.a.d0;
import d.b.a.a.d_2;
import d.b.a.a.e_2;
import d.b.a.a.g_2;
import d.b.a.a.m;
import d.b.a.a.w;
import d.e.b.b.h.m.b_2;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * Once billing setup completes, loads the SKU details that match the activity's payment type.
 */
public class BillingSetupListener implements e_2 {
    public final PaymentsActivity activity;

    public BillingSetupListener(PaymentsActivity paymentsActivity) {
        this.activity = paymentsActivity;
    }

    public void a(g_2 billingResult) {
        // Response code 0 is success; any other setup result leaves the lists unloaded.
        if (billingResult.a != 0) {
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
            c_2 billingClient = paymentsActivity.billingClient;
            m listener = (result, details) -> paymentsActivity.onSubscriptionsLoaded(result, details);
            d_2 client = (d_2) billingClient;
            // Query the subscription SKU details
            if (!client.b()) {
                listener.a(w.l, null);
            } else if (TextUtils.isEmpty("subs")) {
                b_2.h("BillingClient", "Please fix the input params. SKU type can't be empty.");
                listener.a(w.g, null);
            } else {
                // Query times out after 30000 ms; a null future means it could not be scheduled
                // and the client's current result is reported.
                if ((Future) client.d(new b0(client, "subs", skus, null, listener), 30000L, new d0(listener)) == null) {
                    listener.a(client.f(), null);
                }
            }
            return;
        }
        PaymentsActivity paymentsActivity2 = this.activity;
        ArrayList arrayList2 = new ArrayList<>();
        arrayList2.add("dratelio.100.credits");
        arrayList2.add("dratelio.550.credits");
        arrayList2.add("dratelio.1250.credits");
        arrayList2.add("dratelio.2750.credits");
        ArrayList skus2 = new ArrayList<>(arrayList2);
        c_2 billingClient2 = paymentsActivity2.billingClient;
        m listener2 = (result, details) -> paymentsActivity2.onCreditsLoaded(result, details);
        d_2 client2 = (d_2) billingClient2;
        // Query the in-app credit SKU details
        if (!client2.b()) {
            listener2.a(w.l, null);
        } else if (TextUtils.isEmpty("inapp")) {
            b_2.h("BillingClient", "Please fix the input params. SKU type can't be empty.");
            listener2.a(w.g, null);
        } else {
            if ((Future) client2.d(new b0(client2, "inapp", skus2, null, listener2), 30000L, new d0(listener2)) == null) {
                listener2.a(client2.f(), null);
            }
        }
    }
}
