package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A voice or video call between two users.
 */
@ParseClassName("Call")
public class CallRecord extends ParseObject {

  /**
   * This class has only setters; none of these fields is read back through it.
   */
  public void setFromUser(AppUser user) {
    put("fromUser", user);
  }

  public void setToUser(AppUser user) {
    put("toUser", user);
  }

  /** VOICE or VIDEO. */
  public void setType(String type) {
    put("type", type);
  }

  /** CALLING while it rings, then the reason it ended. */
  public void setStatus(String status) {
    put("status", status);
  }
}
