/*
 * Returns the result of a Parse background save to the payments activity's onPaymentSaved, where a
 * null exception signals success and a non-null one the error.
 */
package app.payments;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.dratelio.android.home.payments.PaymentsActivity;

public final class PaymentSaveCallback implements SaveCallback {
    public final PaymentsActivity activity;

    public PaymentSaveCallback(PaymentsActivity paymentsActivity) {
        this.activity = paymentsActivity;
    }

    @Override
    public final void done(ParseException parseException) {
        this.activity.onPaymentSaved(parseException);
    }
}
