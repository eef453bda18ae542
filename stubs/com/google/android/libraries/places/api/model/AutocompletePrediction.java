// Stand-in for the Google Places SDK's prediction (see Places).
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

  private final String fullText;

  public AutocompletePrediction(String fullText) {
    this.fullText = fullText;
  }

  /** The place's whole name; the style that would mark the matched part is not applied. */
  public SpannableString getFullText(CharacterStyle matchStyle) {
    return new SpannableString(fullText);
  }
}
