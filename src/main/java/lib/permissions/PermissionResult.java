package lib.permissions;

/**
 * The outcome of a permission request.
 */
public class PermissionResult {

  private final boolean granted;

  PermissionResult(boolean granted) {
    // Fixed at creation, and only this package creates results.
    this.granted = granted;
  }

  /** Whether every permission asked for was granted. */
  public boolean isGranted() {
    return granted;
  }
}
