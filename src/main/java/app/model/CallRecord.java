package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A voice or video call between two users.
 */
@ParseClassName("Call")
public class CallRecord extends ParseObject {
}
