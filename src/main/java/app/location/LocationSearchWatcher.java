/*
 * Watches the manual location search box. onTextChanged switches between the results list and the
 * current-location view based on text length, and afterTextChanged sends a cities-only Places
 * autocomplete request for the typed text. Results and failures go back to the activity's
 * prediction handlers. Both methods use the same four-character threshold, so the results list is
 * visible exactly when a query is sent.
 */
package app.location;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.dratelio.android.home.nearby.ManualLocationActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;

public class LocationSearchWatcher implements TextWatcher {
    public final ManualLocationActivity activity;

    public LocationSearchWatcher(ManualLocationActivity manualLocationActivity) {
        this.activity = manualLocationActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Text of three or fewer characters sends no request; "Pari" (4 characters) is the
        // shortest query that is sent.
        if (editable.length() > 3) {
            ManualLocationActivity manualLocationActivity = this.activity;
            String query = editable.toString();
            // A new session token is made for every request, so each edit past the threshold is
            // its own autocomplete session.
            AutocompleteSessionToken sessionToken = AutocompleteSessionToken.newInstance();
            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder().setTypeFilter(TypeFilter.CITIES).setSessionToken(sessionToken).setQuery(query).build();
            // A fresh empty list goes to onPredictionsLoaded together with each response.
            ArrayList<String> predictions = new ArrayList<>();
            Task<FindAutocompletePredictionsResponse> task = manualLocationActivity.placesClient.findAutocompletePredictions(request);
            OnSuccessListener<FindAutocompletePredictionsResponse> onSuccess = response -> manualLocationActivity.onPredictionsLoaded(predictions, response);
            // Both listeners run on the main thread executor
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onSuccess);
            OnFailureListener onFailure = e -> manualLocationActivity.onPredictionsFailed(e);
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Mirrors the threshold in afterTextChanged: below four characters the results are hidden
        // and the current-location option is shown again.
        if (charSequence.length() < 4) {
            this.activity.showSearchResults(false, false);
            this.activity.currentLocationView.setVisibility(View.VISIBLE);
            return;
        }
        this.activity.showSearchResults(true, false);
        this.activity.currentLocationView.setVisibility(View.GONE);
    }
}
