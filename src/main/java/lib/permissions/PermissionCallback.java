package lib.permissions;

/**
 * Told the outcome of a permission request.
 */
public interface PermissionCallback {

  /** Some permissions were refused before: explain why they are needed, then finish the request. */
  void onRationale(RationaleFinisher rationaleFinisher, String... permissionsDenied);

  /**
   * Called whether the system answered, the request was answered at once, or a rationale was
   * cancelled.
   */
  void onResult(PermissionResult result);
}
