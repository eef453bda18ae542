// Stand-in for Google Play services' LocationRequest: how often and how precisely to locate; high
// accuracy asks the device's GPS provider, any other priority its network provider.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {

  public static final int PRIORITY_HIGH_ACCURACY = 100;
  long interval;
  long fastestInterval;
  int priority;

  public LocationRequest setInterval(long millis) {
    interval = millis;
    return this;
  }

  public LocationRequest setFastestInterval(long millis) {
    fastestInterval = millis;
    return this;
  }

  public LocationRequest setPriority(int priority) {
    this.priority = priority;
    return this;
  }

  String provider() {
    return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
  }
}
