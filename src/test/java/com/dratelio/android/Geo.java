/*
 * A Robolectric shadow for Geocoder that answers reverse and name lookups alike with one
 * configured list, whatever the query. Tests set that list with city, and place the device with
 * deviceAt, which also grants both location permissions. found is static, so it is shared by every
 * shadowed Geocoder.
 */
package com.dratelio.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Tests' places: a Geocoder that finds one city; the device's last fix, permission granted. */
@Implements(Geocoder.class)
public class Geo {

  /**
   * Empty until city is called, so by default every lookup finds nothing.
   */
  static List<Address> found = Collections.emptyList();

  public static void city(String locality, String area, String country, double lat, double lng) {
    Address address = new Address(Locale.US);
    address.setLocality(locality);
    address.setAdminArea(area);
    address.setCountryName(country);
    address.setLatitude(lat);
    address.setLongitude(lng);
    found = Collections.singletonList(address);
  }

  public static void deviceAt(double lat, double lng) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    // The fix is stored only as the GPS provider's last known location; no location updates are
    // delivered.
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(lat);
    fix.setLongitude(lng);
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
  }

  /**
   * Coordinates and max are ignored; the configured list is returned as is.
   */
  @Implementation
  protected List<Address> getFromLocation(double lat, double lng, int max) {
    return found;
  }

  @Implementation
  protected List<Address> getFromLocationName(String name, int max) {
    return found;
  }
}
