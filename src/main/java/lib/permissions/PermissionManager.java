package lib.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions for the current screen: {@link #init} names the activity that asks, which
 * forwards its {@code onRequestPermissionsResult} to {@link #onRequestPermissionsResult}.
 */
public final class PermissionManager {

  /**
   * Every check and request uses this screen, so init must run before any of them.
   */
  private static Activity activity;
  /**
   * Each system request gets a new code so its answer finds its own callback.
   */
  private static int nextRequestCode = 700;
  private static final Map<Integer, PermissionCallback> pending = new HashMap<>();
  /** The screen whose request is with the system, and the requests it made meanwhile. */
  private static Activity asking;
  private static final List<Runnable> waiting = new ArrayList<>();

  private PermissionManager() {
  }

  public static void init(Activity activity) {
    PermissionManager.activity = activity;
  }

  /** Answers at once when all are granted; else explains refused ones first, or asks the system. */
  public static void request(PermissionCallback callback, String... permissions) {
    if (granted(permissions)) {
      callback.onResult(new PermissionResult(true));
      return;
    }
    List<String> refused = new ArrayList<>();
    for (String permission : permissions) {
      // Only permissions still missing and refused before need an explanation.
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
          && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        refused.add(permission);
      }
    }
    if (!refused.isEmpty()) {
      // The finisher keeps the full list, so resuming asks for all of them, not only the refused
      // ones.
      callback.onRationale(new RationaleFinisher(callback, permissions), refused.toArray(new String[0]));
    } else {
      ask(callback, permissions);
    }
  }

  static void ask(PermissionCallback callback, String[] permissions) {
    if (asking == activity) {
      // Android answers a request made while another is with the system at once, as refused, so
      // this one waits for that answer; granted by then, it is answered without asking.
      waiting.add(() -> {
        if (granted(permissions)) {
          callback.onResult(new PermissionResult(true));
        } else {
          ask(callback, permissions);
        }
      });
      return;
    }
    if (asking != null) {
      waiting.clear(); // left by a screen that never got its answer
    }
    // From here until the answer arrives, further requests from this screen queue.
    asking = activity;
    int requestCode = nextRequestCode++;
    pending.put(requestCode, callback);
    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }

  public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // An answer whose code was not issued here, or was already handled, is ignored.
    PermissionCallback callback = pending.remove(requestCode);
    if (callback == null) {
      return;
    }
    // An empty result counts as refused. Otherwise every permission must be granted.
    boolean granted = grantResults.length > 0;
    for (int result : grantResults) {
      granted &= result == PackageManager.PERMISSION_GRANTED;
    }
    // Cleared before the callback, so a request made inside the callback goes to the system rather
    // than the queue.
    asking = null;
    callback.onResult(new PermissionResult(granted));
    // Stops once a queued request is with the system again; the rest wait for its answer.
    while (asking == null && !waiting.isEmpty()) {
      waiting.remove(0).run();
    }
  }

  /** Whether the current screen holds every one of the permissions. */
  public static boolean granted(String... permissions) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /** Explains why the permissions are needed; OK asks again, Cancel refuses. */
  public static void showRationale(String title, String message, String positiveButton, RationaleFinisher finisher) {
    // The dialog cannot be dismissed, so the request ends only through its two buttons.
    new AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButton != null ? positiveButton : activity.getString(android.R.string.ok),
            (dialog, which) -> finisher.resume())
        .setNegativeButton(android.R.string.cancel, (dialog, which) -> finisher.cancel())
        .setCancelable(false)
        .show();
  }
}
