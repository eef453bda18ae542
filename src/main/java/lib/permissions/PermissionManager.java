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

  private static Activity activity;
  private static int nextRequestCode = 700;
  private static final Map<Integer, PermissionCallback> pending = new HashMap<>();

  private PermissionManager() {
  }

  public static void init(Activity activity) {
    PermissionManager.activity = activity;
  }

  /** Answers at once when all are granted; else explains refused ones first, or asks the system. */
  public static void request(PermissionCallback callback, String... permissions) {
    List<String> refused = new ArrayList<>();
    boolean granted = true;
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        granted = false;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
          refused.add(permission);
        }
      }
    }
    if (granted) {
      callback.onResult(new PermissionResult(true));
    } else if (!refused.isEmpty()) {
      callback.onRationale(new RationaleFinisher(callback, permissions), refused.toArray(new String[0]));
    } else {
      ask(callback, permissions);
    }
  }

  static void ask(PermissionCallback callback, String[] permissions) {
    int requestCode = nextRequestCode++;
    pending.put(requestCode, callback);
    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }

  public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    PermissionCallback callback = pending.remove(requestCode);
    if (callback == null) {
      return;
    }
    boolean granted = grantResults.length > 0;
    for (int result : grantResults) {
      granted &= result == PackageManager.PERMISSION_GRANTED;
    }
    callback.onResult(new PermissionResult(granted));
  }

  /** Explains why the permissions are needed; OK asks again, Cancel refuses. */
  public static void showRationale(String title, String message, String positiveButton, RationaleFinisher finisher) {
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
