// Stand-in for the Google Places SDK's place type filter (see Places).
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
  /**
   * Only CITIES; the Places SDK also has ADDRESS, ESTABLISHMENT, GEOCODE and REGIONS.
   */
  CITIES
}
