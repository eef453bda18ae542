package app.payments;

import com.dratelio.android.home.payments.PaymentsActivity;

import d.b.a.a.g_2;
import d.b.a.a.i_2;

/**
 * Relays a consume result to the activity together with the purchase type it was started for.
 */
public final class PurchaseUpdateListener implements i_2 {
    public final PaymentsActivity activity;
    public final int type;

    public PurchaseUpdateListener(PaymentsActivity paymentsActivity, int type) {
        this.activity = paymentsActivity;
        this.type = type;
    }

    @Override
    public final void a(g_2 billingResult, String str) {
        this.activity.onConsumeResult(this.type, billingResult, str);
    }
}
