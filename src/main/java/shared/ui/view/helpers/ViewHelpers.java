/*
 * Static helpers for adapter code: one inflates a layout using the parent view's context, and the
 * other reads a color through the application instance instead of through any view's context.
 */
package shared.ui.view.helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.dratelio.android.app.Application;

/**
 * Small view helpers for adapters.
 */
public final class ViewHelpers {

  private ViewHelpers() {
  }

  public static View inflate(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
    return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
  }

  public static int getColor(int colorRes) {
    return ContextCompat.getColor(Application.getInstance(), colorRes);
  }
}
