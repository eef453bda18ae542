package lib.permissions;

/**
 * Finishes a request that stopped to explain itself: asks the system again, or gives up.
 */
public class RationaleFinisher {

  private final PermissionCallback callback;
  private final String[] permissions;

  RationaleFinisher(PermissionCallback callback, String[] permissions) {
    this.callback = callback;
    this.permissions = permissions;
  }

  public void resume() {
    // Goes through ask, so it queues behind a request this screen already has with the system.
    PermissionManager.ask(callback, permissions);
  }

  public void cancel() {
    // Refuses without asking the system.
    callback.onResult(new PermissionResult(false));
  }
}
