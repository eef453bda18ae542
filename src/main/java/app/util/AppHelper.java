package app.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.parse.ParseCloud;

import java.util.HashMap;
import java.util.Map;

import app.model.AppUser;

/**
 * Window helpers shared by the screens, and notices to other users.
 */
public class AppHelper {

  /** Colours the status bar of the activity with the given colour resource. */
  public static void setStatusBarColor(Activity activity, int colorRes) {
    Window window = activity.getWindow();
    // colorRes is a colour resource id, not a colour value; it is turned into a colour before the
    // window uses it.
    window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
  }

  /** Dark status-bar icons, so they stay readable on a light status bar. */
  public static void setLightStatusBar(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    // ORs the flag into the current flags, so system UI flags that are already set stay on.
    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }

  /**
   * Asks the server to deliver a notice of the given type (such as FAVORITED_YOU) from the
   * signed-in user {@code from} to {@code to}.
   */
  public static void sendPush(AppUser from, AppUser to, String type, String extra) {
    Map<String, Object> params = new HashMap<>();
    params.put("toUserId", to.getObjectId());
    params.put("type", type);
    params.put("extra", extra);
    // No callback is passed, so a failed call is neither retried nor shown to the user.
    ParseCloud.callFunctionInBackground("sendPush", params);
  }
}
