// Stand-in for the Parse LiveQuery Android client's SubscriptionHandling: one subscription of a
// ParseLiveQueryClient and the handlers its events go to (on the socket's thread).
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds at most one handler per event type, a later handleEvent replacing the earlier one, and
 * drops events that have no handler; the client calls onEvent and onUnsubscribed.
 */
public class SubscriptionHandling<T extends ParseObject> {

  public enum Event { CREATE, ENTER, UPDATE, LEAVE, DELETE }

  public interface HandleEventCallback<T extends ParseObject> {
    void onEvent(ParseQuery<T> query, T object);
  }

  public interface HandleUnsubscribeCallback<T extends ParseObject> {
    void onUnsubscribe(ParseQuery<T> query);
  }

  final int requestId;
  final ParseQuery<T> query;
  private final Map<Event, HandleEventCallback<T>> handlers = new EnumMap<>(Event.class);
  private HandleUnsubscribeCallback<T> unsubscribeHandler;

  SubscriptionHandling(int requestId, ParseQuery<T> query) {
    this.requestId = requestId;
    this.query = query;
  }

  public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
    handlers.put(event, callback);
    return this;
  }

  public SubscriptionHandling<T> handleUnsubscribe(HandleUnsubscribeCallback<T> callback) {
    unsubscribeHandler = callback;
    return this;
  }

  @SuppressWarnings("unchecked")
  void onEvent(Event event, ParseObject object) {
    HandleEventCallback<T> handler = handlers.get(event);
    if (handler != null) {
      handler.onEvent(query, (T) object);
    }
  }

  void onUnsubscribed() {
    if (unsubscribeHandler != null) {
      unsubscribeHandler.onUnsubscribe(query);
    }
  }
}
