package app.payments;

import com.dratelio.android.home.payments.PaymentsActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Relays a consume result to the activity together with the purchase type it was started for.
 */
public final class PurchaseUpdateListener implements ConsumeResponseListener {
    public final PaymentsActivity activity;
    public final int type;

    public PurchaseUpdateListener(PaymentsActivity paymentsActivity, int type) {
        this.activity = paymentsActivity;
        this.type = type;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String str) {
        this.activity.onConsumeResult(this.type, billingResult, str);
    }
}
