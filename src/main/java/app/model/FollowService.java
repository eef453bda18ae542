/*
 * Checks and creates Follow records from the signed-in user to another user. Both operations run
 * in the background and report through a FollowListener. A check reports following whenever at
 * least one matching record exists.
 */
package app.model;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import app.ui.adapters.FollowSaveCallback;

/** Whether I follow a user, and following one. */
public final class FollowService {

  public interface FollowListener {
    void onFollowStateChanged(boolean following);

    void onFollowError(ParseException e);
  }

  /**
   * Private constructor: the class only holds static methods.
   */
  private FollowService() {
  }

  public static void checkFollowing(AppUser user, FollowListener listener) {
    ParseQuery.getQuery(Follow.class).whereEqualTo("fromUser", ParseUser.getCurrentUser()).whereEqualTo("toUser", user)
        .countInBackground((count, e) -> {
          if (e != null) {
            listener.onFollowError(e);
          } else {
            // A count of one or more reports following, so duplicate Follow records still read as
            // followed.
            listener.onFollowStateChanged(count > 0);
          }
        });
  }

  /** Saves my follow of the user; the listener hears of it through FollowAdapter.handleFollowSaved. */
  public static void follow(AppUser user, FollowListener listener) {
    Follow follow = new Follow();
    follow.put("fromUser", ParseUser.getCurrentUser());
    follow.put("toUser", user);
    // The listener rides on the transient field, so it reaches the save callback without being
    // stored on the server.
    follow.listener = listener;
    follow.saveInBackground(new FollowSaveCallback(follow));
  }
}
