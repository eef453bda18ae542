// Stand-in for Google Play services' LocationSettingsRequest: the requests whose providers must be on.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LocationSettingsRequest {

  final List<LocationRequest> requests;

  LocationSettingsRequest(List<LocationRequest> requests) {
    this.requests = requests;
  }

  public static final class Builder {
    private final List<LocationRequest> requests = new ArrayList<>();

    public Builder addAllLocationRequests(Collection<LocationRequest> all) {
      requests.addAll(all);
      return this;
    }

    public LocationSettingsRequest build() {
      return new LocationSettingsRequest(requests);
    }
  }
}
