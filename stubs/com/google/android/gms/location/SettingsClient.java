// Stand-in for Google Play services' SettingsClient, backed by android.location.LocationManager:
// the check passes when a provider and each request's provider are on; otherwise it fails with a
// resolution that opens the system's location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

  private final Context context;
  private final LocationManager manager;

  SettingsClient(Context context) {
    this.context = context;
    manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
    boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    for (LocationRequest each : request.requests) {
      on &= manager.isProviderEnabled(each.provider());
    }
    if (on) {
      return Tasks.forResult(new LocationSettingsResponse());
    }
    // Unlike Play services' in-app dialog, this settings screen never returns RESULT_OK, so
    // callers must check the settings again.
    PendingIntent settings = PendingIntent.getActivity(context, 0,
        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
    return Tasks.forException(new ResolvableApiException(
        new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", settings)));
  }
}
