/*
 * Passes the exception from a Parse background save unchanged to PaymentsActivity.onSaveFinished;
 * Parse reports success as null, so the activity judges the outcome from that value.
 */
package app.payments;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.dratelio.android.home.payments.PaymentsActivity;

/**
 * Hands the premium save outcome to the activity's finishing step.
 */
public final class PremiumSaveCallback implements SaveCallback {
    public final PaymentsActivity activity;

    public PremiumSaveCallback(PaymentsActivity paymentsActivity) {
        this.activity = paymentsActivity;
    }

    @Override
    public final void done(ParseException parseException) {
        this.activity.onSaveFinished(parseException);
    }
}
