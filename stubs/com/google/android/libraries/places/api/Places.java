// Stand-in for the Google Places SDK: city predictions come from android.location.Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Places {

  private static final Executor LOOKUPS = Executors.newSingleThreadExecutor();

  private Places() {
  }

  /** Looks the query up off the main thread; with CITIES only places that have a locality. */
  public static PlacesClient createClient(Context context) {
    // Works without any earlier Places.initialize call. The SDK's createClient throws
    // IllegalStateException until Places has been initialized.
    Geocoder geocoder = new Geocoder(context);
    return request -> Tasks.call(LOOKUPS, () -> {
      Set<String> names = new LinkedHashSet<>();
      for (Address a : geocoder.getFromLocationName(request.getQuery(), 10)) {
        if (request.getTypeFilter() != TypeFilter.CITIES || a.getLocality() != null) {
          List<String> parts = new ArrayList<>(Arrays.asList(a.getLocality(), a.getAdminArea(), a.getCountryName()));
          parts.removeIf(Objects::isNull);
          names.add(TextUtils.join(", ", parts));
        }
      }
      List<AutocompletePrediction> predictions = new ArrayList<>();
      for (String name : names) {
        predictions.add(new AutocompletePrediction(name));
      }
      return FindAutocompletePredictionsResponse.newInstance(predictions);
    });
  }
}
