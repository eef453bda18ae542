/*
 * Handles the location permission request for the nearby-users fragment. A rationale dialog is
 * shown when one is asked for, a grant starts the fragment's last-location fetch, and a denial
 * shows a long toast and switches the fragment to a permission prompt.
 */
package app.location;

import android.widget.Toast;

import com.dratelio.android.R;

import lib.permissions.PermissionCallback;
import lib.permissions.PermissionManager;
import lib.permissions.PermissionResult;
import lib.permissions.RationaleFinisher;

import java.util.Objects;

public class FragmentPermissionListener implements PermissionCallback {
    public final NearbyUsersFragment fragment;

    public FragmentPermissionListener(NearbyUsersFragment nearbyUsersFragment) {
        this.fragment = nearbyUsersFragment;
    }

    @Override
    public void onRationale(RationaleFinisher callback, String... permissions) {
        PermissionManager.showRationale(null, this.fragment.getString(R.string.msg_permission_required), null, callback);
    }

    @Override
    public void onResult(PermissionResult result) {
        if (result.isGranted()) {
            this.fragment.fetchLastLocation();
        } else if (this.fragment.isAdded()) {
            // Posting to the host activity's UI thread keeps the toast and view changes on the
            // main thread, whatever thread delivers the result.
            Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(() -> {
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.msg_permission_required), Toast.LENGTH_LONG).show();
                this.fragment.showContent(false);
                this.fragment.imageView.setImageResource(R.drawable.ic_location);
                this.fragment.titleText.setText(R.string.permission_alert);
                this.fragment.briefText.setText(R.string.permissin_in_location);
            });
        }
    }
}
