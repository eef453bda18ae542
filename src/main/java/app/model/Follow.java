package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/** fromUser follows toUser. */
@ParseClassName("Follow")
public class Follow extends ParseObject {

  /** Told how the save of this follow ended; not stored. */
  public transient FollowService.FollowListener listener;
}
