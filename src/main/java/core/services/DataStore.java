package core.services;

import com.parse.GetCallback;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import app.model.AppUser;
import app.model.Connection;

/**
 * Loads rows from the backend for the screens.
 */
public class DataStore {

  public void loadUser(String userId, GetCallback<AppUser> callback) {
    AppUser.createQuery().getInBackground(userId, callback);
  }

  /** The MESSAGE connection from one user to the other; the callback gets null and an error when there is none. */
  public void findConnection(String fromUserId, String toUserId, GetCallback<Connection> callback) {
    ParseQuery<Connection> query = Connection.createQuery();
    // Pointers are built from ids alone, so no user rows are fetched to run the query.
    query.whereEqualTo("fromUser", ParseObject.createWithoutData(AppUser.class, fromUserId));
    query.whereEqualTo("toUser", ParseObject.createWithoutData(AppUser.class, toUserId));
    query.whereEqualTo("type", "MESSAGE");
    // When several rows match, only the first one reaches the callback.
    query.getFirstInBackground(callback);
  }
}
