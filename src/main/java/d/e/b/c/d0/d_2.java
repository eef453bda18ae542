package d.e.b.c.d0;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

/**
 * Window helpers shared by the screens.
 */
public class d_2 {

  /** Colours the status bar of the activity with the given colour resource. */
  public static void X(Activity activity, int colorRes) {
    Window window = activity.getWindow();
    window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
  }

  /** Dark status-bar icons, so they stay readable on a light status bar. */
  public static void Y(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }
}
