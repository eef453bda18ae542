package app.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * A link from one user to another: a chat (MESSAGE), a FAVORITE or a profile VISITOR.
 */
@ParseClassName("Connection")
public class Connection extends ParseObject {

  public static ParseQuery<Connection> createQuery() {
    return ParseQuery.getQuery(Connection.class);
  }

  public void setFromUser(AppUser user) {
    put("fromUser", user);
  }

  public void setToUser(AppUser user) {
    put("toUser", user);
  }

  public void setType(String type) {
    put("type", type);
  }

  public void setMessageType(String messageType) {
    put("messageType", messageType);
  }

  public void setRead(boolean read) {
    put("read", read);
  }

  public void setMessage(Message message) {
    put("message", message);
  }

  public void setCall(CallRecord call) {
    put("call", call);
  }

  /** Told what the favorite lookup between two users finds. */
  public interface InteractionListener {
    void onSaveFailed(ParseException e);

    void showNotFavorited();

    void showFavorited(Connection connection);
  }

  /** Looks up the FAVORITE connection from one user to another and tells the listener. */
  public static void findFavorite(AppUser from, AppUser to, InteractionListener listener) {
    // When no row matches, the lookup fails with OBJECT_NOT_FOUND, which means not favorited. Any
    // other error goes to onSaveFailed.
    createQuery().whereEqualTo("type", "FAVORITE").whereEqualTo("fromUser", from).whereEqualTo("toUser", to)
        .getFirstInBackground((connection, e) -> {
          if (connection != null) {
            listener.showFavorited(connection);
          } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
            listener.showNotFavorited();
          } else {
            listener.onSaveFailed(e);
          }
        });
  }

  public AppUser getFromUser() {
    // This is null when fromUser is unset.
    return (AppUser) getParseUser("fromUser");
  }

  public AppUser getToUser() {
    return (AppUser) getParseUser("toUser");
  }

  public String getType() {
    return getString("type");
  }

  public Message getMessage() {
    // The pointer may not be fetched yet; ConnectionsAdapter checks isDataAvailable before reading
    // it.
    return (Message) getParseObject("message");
  }

  /** The user at the end of the connection that isn't the given one. */
  public AppUser getOtherUser(AppUser user) {
    // Users are compared by objectId, so another copy of the same user still matches. The given
    // user must have an objectId. If it is neither end, fromUser is returned.
    return user.getObjectId().equals(getFromUser().getObjectId()) ? getToUser() : getFromUser();
  }
}
