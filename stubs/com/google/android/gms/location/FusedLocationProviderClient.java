// Stand-in for Google Play services' fused location provider, backed by android.location.LocationManager.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

  private final Context context;
  private final LocationManager manager;
  private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

  FusedLocationProviderClient(Context context) {
    this.context = context;
    manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /** The newest last known fix of the enabled providers; null when there is none. */
  public Task<Location> getLastLocation() {
    Location best = null;
    try {
      for (String provider : manager.getProviders(true)) {
        Location location = manager.getLastKnownLocation(provider);
        if (location != null && (best == null || location.getTime() > best.getTime())) {
          best = location;
        }
      }
    } catch (SecurityException e) {
      return Tasks.forException(e);
    }
    return Tasks.forResult(best);
  }

  /**
   * Each fix of the request's provider reaches the callback on the given looper. Without a location
   * permission it throws SecurityException, as the provider does.
   */
  public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
    if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
    }
    removeLocationUpdates(callback);
    LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
    // Fixes come from one platform provider at the request's interval, not fused from several
    // sources as in Play services.
    manager.requestLocationUpdates(request.provider(), request.interval, 0, listener, looper);
    listeners.put(callback, listener);
    return Tasks.forResult(null);
  }

  public Task<Void> removeLocationUpdates(LocationCallback callback) {
    LocationListener listener = listeners.remove(callback);
    if (listener != null) {
      manager.removeUpdates(listener);
    }
    return Tasks.forResult(null);
  }
}
