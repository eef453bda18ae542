/*
 * Shows and saves whether the user's location follows the device, through a switch whose icon,
 * title and message track its state. Creating the view fetches the signed-in user before the
 * switch reflects the stored preference. Turning the switch on asks for location permissions, then
 * reads the device's last known location. A found location is stored on the user with its address,
 * and the save result decides what the switch finally shows. Turning it off saves the preference
 * at once, and every save result is passed to the host activity's listener.
 */
package app.client.core.home.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.dratelio.android.R;
import com.google.android.gms.location.LocationServices;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import app.model.AppUser;
import app.util.UiUtils;
import lib.permissions.PermissionManager;

/**
 * The device-location switch: on, the user's location follows the device.
 */
public class LocationFragment extends Fragment {

  /** Told how a save of the setting ended. */
  public interface ErrorListener {
    void onComplete(ParseException e);
  }

  public ImageView locationIcon;
  public TextView alertTitle, alertMessage;
  public SwitchCompat locationSwitch;
  public AppUser user;
  public ErrorListener listener;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement ErrorListener, or this cast throws ClassCastException when
    // the fragment is attached.
    listener = (ErrorListener) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_location, container, false);
    locationIcon = view.findViewById(R.id.location_icon);
    alertTitle = view.findViewById(R.id.alert_title);
    alertMessage = view.findViewById(R.id.alert_message);
    locationSwitch = view.findViewById(R.id.location_switch);
    locationSwitch.setOnClickListener(v -> onSwitchClicked());
    // Assumes a signed-in user, since Parse returns null from getCurrentUser when no one is signed
    // in.
    user = (AppUser) ParseUser.getCurrentUser();
    user.fetchInBackground(new FragmentGetCallback(this));
    return view;
  }

  public void onUserFetched() {
    setLocationEnabled(user.isPrefLocationType());
    // The switch is only enabled here, after the stored preference has been applied, so it cannot
    // be toggled against stale state.
    locationSwitch.setEnabled(true);
  }

  public void onSwitchClicked() {
    // The click has already flipped the switch, so checked means the user is turning the feature
    // on. The preference is not saved yet; it changes only after a location is found and saved.
    if (locationSwitch.isChecked()) {
      PermissionManager.request(new LocationPermissionHandler(this),
          Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    } else {
      setLocationEnabled(false);
      user.setPrefLocationType(false);
      // The host's listener is handed to the save callback, so an off-save reaches it without
      // passing through onSaveComplete.
      user.saveInBackground(new ListenerSaveCallback(listener));
    }
  }

  public void setLocationEnabled(boolean enabled) {
    locationSwitch.setChecked(enabled);
    locationIcon.setImageResource(enabled ? R.drawable.ic_location_on : R.drawable.ic_location);
    // The title is the same in both states; only the icon and message depend on the flag.
    alertTitle.setText(R.string.device_location);
    alertMessage.setText(enabled ? R.string.device_location_on : R.string.device_location_off);
  }

  public void onPermissionGranted() {
    LocationServices.getFusedLocationProviderClient(requireActivity()).getLastLocation()
        .addOnSuccessListener(requireActivity(), this::onLocationReceived)
        .addOnFailureListener(requireActivity(), e -> onLocationReceived(null));
  }

  /** Saves the device's location as the user's, marked as taken from the device. */
  public void onLocationReceived(Location location) {
    if (location == null) {
      setLocationEnabled(false);
      UiUtils.showMessage(requireActivity(), getString(R.string.location_unavailable), true);
      return;
    }
    ParseGeoPoint point = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
    user.put("geopoint", point);
    user.setHasGeopoint(true);
    // Drops address parts the geocoder left missing, e.g. "null,Ontario,Canada" becomes
    // "Ontario,Canada". An empty address stores an empty string.
    user.put("location", UiUtils.getAddress(point).replaceAll("null,", ""));
    user.setPrefLocationType(true);
    user.saveInBackground(new FragmentSaveCallback(this));
  }

  public void onSaveComplete(ParseException e) {
    // The switch stays on only if the save succeeded; a failed save shows the feature off.
    setLocationEnabled(e == null);
    if (e == null) {
      user.fetchInBackground(EmptyGetCallback.INSTANCE);
    }
    listener.onComplete(e);
  }
}
