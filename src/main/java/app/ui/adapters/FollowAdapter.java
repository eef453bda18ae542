package app.ui.adapters;

import com.parse.ParseException;

import app.model.Follow;

/** Passes a follow's save result to its listener. */
public final class FollowAdapter {

  private FollowAdapter() {
  }

  public static void handleFollowSaved(Follow follow, ParseException e) {
    if (e != null) {
      // The listener must be set before saving, as FollowService.follow does; a null listener
      // throws here.
      follow.listener.onFollowError(e);
    } else {
      follow.listener.onFollowStateChanged(true);
    }
  }
}
