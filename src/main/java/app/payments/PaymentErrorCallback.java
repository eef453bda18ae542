package app.payments;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.dratelio.android.home.payments.PaymentsActivity;

/**
 * Hands the save outcome to the activity's finishing step.
 */
public final class PaymentErrorCallback implements SaveCallback {
    public final PaymentsActivity activity;

    public PaymentErrorCallback(PaymentsActivity paymentsActivity) {
        this.activity = paymentsActivity;
    }

    @Override
    public final void done(ParseException parseException) {
        this.activity.onSaveFinished(parseException);
    }
}
