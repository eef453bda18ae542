/*
 * Lets the user set a location either from a typed city or from the device. A
 * LocationSearchWatcher watches the search field, and onPredictionsLoaded and onPredictionsFailed
 * handle place-prediction results. Tapping a row geocodes that city in onCityChosen and saves the
 * point, name and flags to the current user. The current-location row asks for location
 * permissions and hands the rest to LocationController. onLocationSaved brings the list back and
 * closes the screen on success, or shows an error.
 */
package com.dratelio.android.home.nearby;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dratelio.android.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.ArrayList;

import app.location.LocationController;
import app.location.ManualLocationSaveCallback;
import app.location.LocationSearchWatcher;
import app.model.AppUser;
import app.ui.ToolbarActivity;
import app.util.UiUtils;
import lib.permissions.PermissionManager;

/**
 * Sets the user's location by hand: a searched city, or the device's current location.
 */
public class ManualLocationActivity extends ToolbarActivity {

  public FusedLocationProviderClient locationClient;
  public PlacesClient placesClient;
  public AppUser user;
  public View currentLocationView;
  public EditText searchInput;
  public ListView resultsView;
  public ProgressBar progressBar;
  public ArrayAdapter<String> adapter;

  public ManualLocationActivity() {
    super(R.string.choose_location);
  }

  /**
   * Shows the location-unavailable message on the given activity.
   */
  public static void onLocationUnavailable(ManualLocationActivity activity) {
    UiUtils.showMessage(activity, activity.getString(R.string.location_unavailable), true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getLayoutInflater().inflate(R.layout.activity_manual_location, findViewById(R.id.toolbar_content));
    // Set up before the current-location row can request permissions; the results come back
    // through onRequestPermissionsResult.
    PermissionManager.init(this);
    user = (AppUser) ParseUser.getCurrentUser();
    locationClient = LocationServices.getFusedLocationProviderClient(this);
    placesClient = Places.createClient(this);
    currentLocationView = findViewById(R.id.current_location);
    searchInput = findViewById(R.id.search_input);
    resultsView = findViewById(R.id.results);
    progressBar = findViewById(R.id.progress);
    // Starts empty and is filled only by onPredictionsLoaded.
    adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
    resultsView.setAdapter(adapter);
    // The tapped row's text is read back from the adapter, so the city passed on is the full
    // prediction text.
    resultsView.setOnItemClickListener((parent, view, position, id) -> onCityChosen(adapter.getItem(position)));
    searchInput.addTextChangedListener(new LocationSearchWatcher(this));
    currentLocationView.setOnClickListener(v -> PermissionManager.request(new LocationController(this),
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * The prediction texts are added to the list passed in. The adapter is then cleared and
   * refilled, so it shows exactly that list.
   */
  public void onPredictionsLoaded(ArrayList<String> names, FindAutocompletePredictionsResponse response) {
    for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
      // Passing null to getFullText returns the text with no style spans.
      names.add(prediction.getFullText(null).toString());
    }
    adapter.clear();
    adapter.addAll(names);
  }

  public void onPredictionsFailed(Exception e) {
    UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
  }

  /**
   * show controls the result list and loading controls the spinner. onCityChosen hides the list
   * and shows the spinner, and onLocationSaved does the reverse.
   */
  public void showSearchResults(boolean show, boolean loading) {
    resultsView.setVisibility(show ? View.VISIBLE : View.GONE);
    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
  }

  /** Saves the city's point and name as a location not taken from the device. */
  public void onCityChosen(String city) {
    showSearchResults(false, true);
    try {
      // Only one match is requested. If there is no match, get(0) throws
      // IndexOutOfBoundsException, which is caught below together with geocoder I/O errors.
      Address address = new Geocoder(this).getFromLocationName(city, 1).get(0);
      user.put("geopoint", new ParseGeoPoint(address.getLatitude(), address.getLongitude()));
      user.setHasGeopoint(true);
      user.setLocation(city);
      user.setPrefLocationType(false);
      user.saveInBackground(new ManualLocationSaveCallback(this));
    } catch (IOException | IndexOutOfBoundsException e) {
      // A geocoding failure is wrapped in a ParseException so it takes the same error path as a
      // failed save.
      onLocationSaved(new ParseException(e));
    }
  }

  /**
   * Brings back the list and hides the spinner in both cases; only success closes the screen.
   */
  public void onLocationSaved(ParseException e) {
    showSearchResults(true, false);
    if (e == null) {
      finish();
    } else {
      UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
    }
  }
}
