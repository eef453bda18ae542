package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/** A live stream; its objectId names the voice/video channel. */
@ParseClassName("LiveStream")
public class LiveStream extends ParseObject {

  public static ParseQuery<LiveStream> createQuery() {
    return ParseQuery.getQuery(LiveStream.class);
  }

  /** The streamer. */
  public AppUser getUser() {
    // LiveFragment's query includes "user", so this streamer's fields can be read while binding.
    return (AppUser) getParseObject("user");
  }
}
