/*
 * Drives the current-location path of the manual location screen. After a grant it asks the
 * activity's location client for the last known location, stores it on the user as a geo point
 * plus address text, and saves in the background. The save result comes back through
 * LocationSaveCallback to showSaveResult, which closes the activity on success. A null location or
 * a failed lookup goes to the activity's unavailable handler.
 */
package app.location;

import android.location.Location;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.dratelio.android.R;
import com.dratelio.android.home.nearby.ManualLocationActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.TaskExecutors;
import lib.permissions.*;
import app.util.UiUtils;

public class LocationController implements PermissionCallback {
    public final ManualLocationActivity activity;

    public LocationController(ManualLocationActivity manualLocationActivity) {
        this.activity = manualLocationActivity;
    }

    @Override
    public void onRationale(RationaleFinisher callback, String... permissions) {
        PermissionManager.showRationale(null, this.activity.getString(R.string.msg_permission_required), null, callback);
    }

    @Override
    public void onResult(PermissionResult result) {
        if (result.isGranted()) {
            Task<Location> task = this.activity.locationClient.getLastLocation();
            // Binding the success listener to the activity removes it when the activity stops, so
            // no save starts for a screen that has gone away.
            task.addOnSuccessListener(this.activity, this::onLocationReceived);
            OnFailureListener onFailure = e -> ManualLocationActivity.onLocationUnavailable(this.activity);
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
        }
    }

    public void showSaveResult(ParseException exception) {
        if (exception == null) {
            UiUtils.hideLoading(this.activity);
            this.activity.finish();
            return;
        }
        UiUtils.hideLoading(this.activity);
        UiUtils.showMessage(this.activity, this.activity.getString(R.string.error_ocurred), true);
    }

    public void onLocationReceived(Location location) {
        // The task may succeed with a null location, which is handled the same way as a failure.
        if (location != null) {
            UiUtils.showLoading(this.activity, false);
            ParseGeoPoint parseGeoPoint = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
            this.activity.user.put("geopoint", parseGeoPoint);
            this.activity.user.setHasGeopoint(true);
            // Removes every literal "null," from the address text, so "null, Paris, France"
            // becomes " Paris, France" and keeps its leading space.
            this.activity.user.put("location", UiUtils.getAddress(parseGeoPoint).replaceAll("null,", ""));
            this.activity.user.setPrefLocationType(true);
            this.activity.user.saveInBackground(new LocationSaveCallback(this));
            return;
        }
        ManualLocationActivity.onLocationUnavailable(this.activity);
    }
}
