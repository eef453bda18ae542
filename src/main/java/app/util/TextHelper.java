/*
 * Sets a string resource as a TextView's text.
 */
package app.util;

import android.widget.TextView;

public class TextHelper {

  public static void setTextRes(int textRes, TextView view) {
    view.setText(textRes);
  }
}
