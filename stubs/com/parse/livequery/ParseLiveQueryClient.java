// Stand-in for the Parse LiveQuery Android client: a small client of parse-server's LiveQuery
// protocol over OkHttp's WebSocket. Events reach the handlers on the socket's thread, off the main
// thread, as objects of the query's class.
package com.parse.livequery;

import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Keeps subscriptions by request id, sends them once the server says connected, turns each event's
 * object into a ParseObject through Parse SDK members reached by reflection, and hands it to that
 * subscription's handler; the shared maps and socket state are guarded by the instance lock.
 */
public class ParseLiveQueryClient {

  private static final OkHttpClient HTTP = new OkHttpClient();

  public static class Factory {
    public static ParseLiveQueryClient getClient(URI uri) {
      return new ParseLiveQueryClient(uri);
    }
  }

  private final URI uri;
  private final Map<Integer, SubscriptionHandling<?>> subscriptions = new HashMap<>();
  private final Map<Integer, SubscriptionHandling<?>> leaving = new HashMap<>();
  private WebSocket socket;
  private boolean connected;
  private int nextRequestId = 1;

  private ParseLiveQueryClient(URI uri) {
    this.uri = uri;
  }

  /** Opens the socket unless it is open; the subscriptions are sent once the server says connected. */
  public synchronized void connectIfNeeded() {
    if (socket != null) {
      return;
    }
    socket = HTTP.newWebSocket(new Request.Builder().url(uri.toString()).build(), new WebSocketListener() {
      @Override
      public void onOpen(WebSocket webSocket, Response response) {
        Object plugins = internal(null, "com.parse.ParsePlugins", "get");
        send(webSocket, "connect", "applicationId", internal(plugins, "com.parse.ParsePlugins", "applicationId"),
            "clientKey", internal(plugins, "com.parse.ParsePlugins", "clientKey"), "sessionToken", sessionToken());
      }

      @Override
      public void onMessage(WebSocket webSocket, String text) {
        receive(webSocket, text);
      }

      @Override
      public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.w("ParseLiveQueryClient", "socket failed", t);
        closed(webSocket);
      }

      @Override
      public void onClosed(WebSocket webSocket, int code, String reason) {
        closed(webSocket);
      }
    });
  }

  public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
    SubscriptionHandling<T> handling = new SubscriptionHandling<>(nextRequestId++, query);
    subscriptions.put(handling.requestId, handling);
    // Unlike the real client, whose subscribe opens the connection when it is not connected, this
    // stub never connects here, so connectIfNeeded must be called before the subscription is sent.
    if (connected) {
      sendSubscribe(socket, handling);
    }
    return handling;
  }

  /** Ends the given subscription of the given query; its unsubscribe handler runs when the server confirms. */
  public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query, SubscriptionHandling<T> handling) {
    if (handling != null && handling.query == query && subscriptions.remove(handling.requestId) != null && connected) {
      leaving.put(handling.requestId, handling);
      send(socket, "unsubscribe", "requestId", handling.requestId);
    }
  }

  private synchronized void receive(WebSocket webSocket, String text) {
    try {
      JSONObject message = new JSONObject(text);
      String op = message.getString("op");
      int requestId = message.optInt("requestId");
      SubscriptionHandling<?> handling = subscriptions.get(requestId);
      if (op.equals("connected")) {
        connected = true;
        for (SubscriptionHandling<?> each : subscriptions.values()) {
          sendSubscribe(webSocket, each);
        }
      } else if (op.equals("unsubscribed")) {
        SubscriptionHandling<?> gone = leaving.remove(requestId);
        if (gone != null) {
          gone.onUnsubscribed();
        }
      } else if (op.equals("error")) {
        // The error is only logged in this stub; the real client passes it to the subscription's
        // error handler, which this SubscriptionHandling has no way to register.
        Log.w("ParseLiveQueryClient", text);
      } else if (handling != null && message.has("object")) {
        SubscriptionHandling.Event event = SubscriptionHandling.Event.valueOf(op.toUpperCase(Locale.ROOT));
        ParseObject object = (ParseObject) internal(null, "com.parse.ParseObject", "fromJSON",
            message.getJSONObject("object"), handling.query.getClassName(), internal(null, "com.parse.ParseDecoder", "get"));
        handling.onEvent(event, object);
      }
      // Nothing listens any more: the socket closes.
      if (subscriptions.isEmpty() && leaving.isEmpty()) {
        webSocket.close(1000, null);
      }
    } catch (Exception e) {
      Log.w("ParseLiveQueryClient", "bad message " + text, e);
    }
  }

  private void sendSubscribe(WebSocket webSocket, SubscriptionHandling<?> handling) {
    try {
      Object state = internal(internal(handling.query, "com.parse.ParseQuery", "getBuilder"), "com.parse.ParseQuery$State$Builder", "build");
      JSONObject json = (JSONObject) internal(state, "com.parse.ParseQuery$State", "toJSON", internal(null, "com.parse.PointerEncoder", "get"));
      JSONObject query = new JSONObject().put("className", handling.query.getClassName()).put("where", json.optJSONObject("where"));
      send(webSocket, "subscribe", "requestId", handling.requestId, "query", query, "sessionToken", sessionToken());
    } catch (Exception e) {
      Log.w("ParseLiveQueryClient", "can't subscribe", e);
    }
  }

  private static String sessionToken() {
    ParseUser user = ParseUser.getCurrentUser();
    return user != null ? user.getSessionToken() : null;
  }

  /** Sends the operation with the given fields: name, value, name, value... */
  private static void send(WebSocket webSocket, String op, Object... fields) {
    try {
      JSONObject json = new JSONObject().put("op", op);
      for (int i = 0; i < fields.length; i += 2) {
        json.put((String) fields[i], fields[i + 1]);
      }
      webSocket.send(json.toString());
    } catch (Exception e) {
      Log.w("ParseLiveQueryClient", "can't send", e);
    }
  }

  private synchronized void closed(WebSocket webSocket) {
    if (socket == webSocket) {
      socket = null;
      connected = false;
    }
  }

  /** Calls a member the Parse SDK keeps to its own package. */
  private static Object internal(Object target, String className, String name, Object... args) {
    try {
      for (Method method : Class.forName(className).getDeclaredMethods()) {
        if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
          method.setAccessible(true);
          return method.invoke(target, args);
        }
      }
      throw new NoSuchMethodException(className + "." + name);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
