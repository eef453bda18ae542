/*
 * Forwards the outcome of a Parse background save to the manual location activity's
 * onLocationSaved. A null exception means success and a non-null one carries the failure.
 */
package app.location;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.dratelio.android.home.nearby.ManualLocationActivity;

public final class ManualLocationSaveCallback implements SaveCallback {
    public final ManualLocationActivity activity;

    public ManualLocationSaveCallback(ManualLocationActivity manualLocationActivity) {
        this.activity = manualLocationActivity;
    }

    @Override
    public final void done(ParseException parseException) {
        this.activity.onLocationSaved(parseException);
    }
}
