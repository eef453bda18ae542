/*
 * Reports the end of an asynchronous Parse save to FeatureActivationActivity.showActivationResult.
 * It passes the exception as received, which is null on success.
 */
package app.connections;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.dratelio.android.home.connections.FeatureActivationActivity;

public final class FeatureActivationSaveCallback implements SaveCallback{

    public final FeatureActivationActivity activity;

    public FeatureActivationSaveCallback(FeatureActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void done(final ParseException e) {
        this.activity.showActivationResult(e);
    }
}
