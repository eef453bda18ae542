package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/** A message in a stream's chat: messageType COMMENT (with message), FOLLOW or GIFT (with giftLive). */
@ParseClassName("LiveMessage")
public class LiveMessage extends ParseObject {

  public static ParseQuery<LiveMessage> createQuery() {
    return ParseQuery.getQuery(LiveMessage.class);
  }

  public AppUser getSender() {
    // A pointer; its fields can be read only once it has been fetched or included.
    return (AppUser) getParseObject("sender");
  }

  public String getSenderId() {
    // A plain string, readable without fetching the sender.
    return getString("senderId");
  }

  /** The stream the message was sent in. */
  public LiveStream getTarget() {
    return (LiveStream) getParseObject("target");
  }
}
