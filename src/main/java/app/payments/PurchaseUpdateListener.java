package app.payments;

import com.dratelio.android.home.payments.PaymentsActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Relays a consume result to the activity together with the credits it was started for.
 */
public final class PurchaseUpdateListener implements ConsumeResponseListener {
    public final PaymentsActivity activity;
    public final int credits;

    public PurchaseUpdateListener(PaymentsActivity paymentsActivity, int credits) {
        this.activity = paymentsActivity;
        this.credits = credits;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String str) {
        this.activity.onConsumeResult(this.credits, billingResult, str);
    }
}
