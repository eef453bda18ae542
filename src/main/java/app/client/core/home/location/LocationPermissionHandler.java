/*
 * Handles a location permission request for LocationFragment: a rationale prompt shows the shared
 * permission message, a grant calls back into the fragment, and a denial shows that message as a
 * toast and puts the fragment's location UI into its alert state.
 */
package app.client.core.home.location;

import android.widget.Toast;

import com.dratelio.android.R;

import lib.permissions.*;

/**
 * Forwards permission prompts and results from PermissionManager to the given fragment; holds it
 * strongly, so it lives as long as this handler.
 */
public class LocationPermissionHandler implements PermissionCallback
{
    public final LocationFragment fragment;

    public LocationPermissionHandler(final LocationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onRationale(final RationaleFinisher cb, String... perms)
    {
        // Only the message and cb are supplied; the first and third arguments are null.
        PermissionManager.showRationale(null, this.fragment.getString(R.string.msg_permission_required), null, cb);
    }

    @Override
    public void onResult(final PermissionResult result)
    {
        if (result.isGranted()) {
            this.fragment.onPermissionGranted();
        } else {
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.msg_permission_required), Toast.LENGTH_LONG).show();
            // Location is turned off before the icon and alert texts change to the denied state.
            fragment.setLocationEnabled(false);
            fragment.locationIcon.setImageResource(R.drawable.ic_location);
            fragment.alertTitle.setText(R.string.permission_alert);
            fragment.alertMessage.setText(R.string.permissin_in_location);
        }
    }
}
