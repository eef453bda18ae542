// Stand-in for the Google Places SDK's autocomplete request (see Places).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;

public final class FindAutocompletePredictionsRequest {

  private String query;
  private TypeFilter typeFilter;

  public String getQuery() {
    return query;
  }

  public TypeFilter getTypeFilter() {
    return typeFilter;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {

    private final FindAutocompletePredictionsRequest request = new FindAutocompletePredictionsRequest();

    public Builder setQuery(String query) {
      request.query = query;
      return this;
    }

    public Builder setTypeFilter(TypeFilter typeFilter) {
      request.typeFilter = typeFilter;
      return this;
    }

    /** Sessions only group billing at Google: nothing to keep here. */
    public Builder setSessionToken(AutocompleteSessionToken token) {
      return this;
    }

    public FindAutocompletePredictionsRequest build() {
      // Later setter calls change this same request, unlike the SDK's immutable one.
      return request;
    }
  }
}
