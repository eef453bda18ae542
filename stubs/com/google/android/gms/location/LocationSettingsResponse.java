// Stand-in for Google Play services' LocationSettingsResponse: the device's location settings suit.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
