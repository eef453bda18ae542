/*
 * An empty bottom sheet dialog whose constructor only hands its context to the material base
 * class.
 */
package app.widgets.dialogs;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The Nearby filter sheet.
 */
public class FilterDialog extends BottomSheetDialog {

  public FilterDialog(Context context) {
    super(context);
  }
}
