/*
 * Tests ChatActivity against the running backend. The cases cover listing a conversation and
 * marking it read, sending messages, creating and updating the MESSAGE connection, toggling a
 * FAVORITE connection with its push notice, and gating call buttons on runtime permissions. open
 * starts the screen for the other user's id, while message and direct Connection saves prepare
 * server data. Every server-side effect is awaited with Backend.waitFor before it is asserted.
 * fetch and count turn checked exceptions into unchecked ones so they can run inside waitFor
 * conditions.
 */
package com.dratelio.android.home.connections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dratelio.android.Backend;
import com.dratelio.android.R;
import com.dratelio.android.home.calls.CallActivity;
import com.dratelio.android.home.calls.VoiceCallActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.model.AppUser;
import app.model.Connection;
import app.model.Message;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

  /**
   * The screen gets only the other user's object id in USER_ID; the signed-in Parse user is the
   * sender.
   */
  private static ChatActivity open(AppUser with) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
        .putExtra(ChatActivity.USER_ID, with.getObjectId());
    return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
  }

  /**
   * Sets both the pointer and the id field for each side and starts the message unread. The save
   * runs as whoever is signed in at the time.
   */
  private static Message message(AppUser from, AppUser to, String text) throws Exception {
    Message message = new Message();
    message.setFromUser(from);
    message.setFromUserId(from.getObjectId());
    message.setToUser(to);
    message.setToUserId(to.getObjectId());
    message.setMessage(text);
    message.setRead(false);
    message.save();
    return message;
  }

  /**
   * Matches MESSAGE connections in either direction. The query is returned unexecuted so callers
   * can find, count or getFirst on it.
   */
  private static ParseQuery<Connection> messageConnections(AppUser a, AppUser b) {
    return ParseQuery.or(java.util.Arrays.asList(
            Connection.createQuery().whereEqualTo("fromUser", a).whereEqualTo("toUser", b),
            Connection.createQuery().whereEqualTo("fromUser", b).whereEqualTo("toUser", a)))
        .whereEqualTo("type", "MESSAGE");
  }

  private static void send(ChatActivity chat, String text) {
    chat.messageInput.setText(text);
    // Sending reads messageInput, so the text has to be set before the click.
    chat.findViewById(R.id.send).performClick();
  }

  @Test
  public void listsMarksReadAndSends() throws Exception {
    AppUser me = Backend.signUp("Me");
    AppUser other = Backend.signUp("Other");
    // Other's message and connection are saved while Other is the current user, as the last
    // sign-up. signIn then switches back to me before my reply.
    Message received = message(other, me, "hello");
    Connection connection = new Connection();
    connection.setFromUser(other);
    connection.setToUser(me);
    connection.setType("MESSAGE");
    connection.setRead(false);
    connection.save();
    Backend.signIn(me);
    message(me, other, "hi back");

    ChatActivity chat = open(other);
    // Two messages, the received one and my reply, with the received one expected first.
    Backend.waitFor(() -> chat.messages.size() == 2);
    assertEquals("hello", chat.messages.get(0).getMessage());
    // Opening the chat marks both the incoming message and the other user's connection read on the
    // server.
    Backend.waitFor(() -> fetch(received).getBoolean("read") && fetch(connection).getBoolean("read"));

    send(chat, "how are you?");
    Backend.waitFor(() -> chat.messages.size() == 3);
    // Counts every message from either user: "hello", "hi back" and the new one make 3.
    assertEquals(3, Message.createQuery().whereContainedIn("fromUserId",
        java.util.Arrays.asList(me.getObjectId(), other.getObjectId())).count());
    // The existing connection is repointed at the newest message rather than a new connection
    // being made.
    Backend.waitFor(() -> "how are you?".equals(fetch(fetch(connection).getParseObject("message")).getString("message")));
    List<Connection> connections = messageConnections(me, other).find();
    assertEquals(1, connections.size());
    assertEquals("CHAT", connections.get(0).getString("messageType"));
    // After my send, the single connection's fromUser is me, although Other created it.
    assertEquals(me.getObjectId(), connections.get(0).getParseObject("fromUser").getObjectId());
  }

  @Test
  public void firstMessageCreatesTheConnection() throws Exception {
    AppUser other = Backend.signUp("Other");
    // Me is signed up last, so Me is the current user when the chat opens.
    AppUser me = Backend.signUp("Me");
    ChatActivity chat = open(other);
    send(chat, "first");
    Backend.waitFor(() -> chat.messages.size() == 1);
    // No connection existed before, so the first send must create exactly one, addressed to Other.
    Backend.waitFor(() -> count(messageConnections(me, other)) == 1);
    assertEquals(other.getObjectId(), messageConnections(me, other).getFirst().getParseObject("toUser").getObjectId());
  }

  @Test
  public void favoriteSavesNoticesAndDeletes() throws Exception {
    AppUser other = Backend.signUp("Favorite");
    AppUser me = Backend.signUp("Me");
    ParseQuery<Connection> favorites = Connection.createQuery().whereEqualTo("type", "FAVORITE")
        .whereEqualTo("fromUser", me).whereEqualTo("toUser", other);

    ChatActivity chat = open(other);
    // The listener is only attached once the favourite state has loaded, so an earlier click would
    // do nothing.
    Backend.waitFor(chat.favoriteButton::hasOnClickListeners);
    chat.favoriteButton.performClick();
    // The icon flips as soon as the button is clicked, before the save completes.
    assertEquals(R.drawable.ic_profile_favorite_added, shadowOf(chat.favoriteButton.getDrawable()).getCreatedFromResId());
    Backend.waitFor(() -> count(favorites) == 1);
    ParseQuery<ParseObject> notices = ParseQuery.getQuery("SentPush").whereEqualTo("toUser", other)
        .whereEqualTo("type", "FAVORITED_YOU");
    Backend.waitFor(() -> count(notices) == 1);
    chat.favoriteButton.performClick();
    Backend.waitFor(() -> count(favorites) == 0);
    chat.favoriteButton.performClick();
    // Adding the favourite again sends another FAVORITED_YOU notice, making two, so removing the
    // favourite deleted no notice.
    Backend.waitFor(() -> count(favorites) == 1 && count(notices) == 2);

    // A fresh screen must load the saved favourite and show it as added; clicking it there removes
    // the favourite.
    ChatActivity again = open(other);
    Backend.waitFor(() -> again.favoriteButton.hasOnClickListeners()
        && shadowOf(again.favoriteButton.getDrawable()).getCreatedFromResId() == R.drawable.ic_profile_favorite_added);
    again.favoriteButton.performClick();
    Backend.waitFor(() -> count(favorites) == 0);
  }

  @Test
  public void callButtonsAskForPermissions() throws Exception {
    AppUser other = Backend.signUp("Callee");
    Backend.signUp("Caller");
    Application app = RuntimeEnvironment.getApplication();
    ChatActivity chat = open(other);

    // With RECORD_AUDIO granted, the voice button starts the call screen directly, carrying the
    // other user's id.
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    chat.findViewById(R.id.voice_call).performClick();
    // A condition that is already true just idles the main looper once.
    Backend.waitFor(() -> true);
    Intent voice = shadowOf(chat).getNextStartedActivity();
    assertEquals(VoiceCallActivity.class.getName(), voice.getComponent().getClassName());
    assertEquals(other.getObjectId(), voice.getStringExtra(VoiceCallActivity.USER_ID));

    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    chat.findViewById(R.id.video_call).performClick();
    Backend.waitFor(() -> true);
    assertEquals(CallActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

    // With the camera denied, the click requests permissions instead of starting the screen. The
    // reply is sent by hand with one of the two permissions denied, which must produce the toast
    // and no call screen.
    shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
    chat.findViewById(R.id.video_call).performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
    chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
    Backend.waitFor(() -> true);
    assertEquals(app.getString(R.string.msg_permission_required), ShadowToast.getTextOfLatestToast());
    // Drains every intent started since the last look and checks that none opened the video call
    // screen.
    Backend.assertNotOpened(chat, CallActivity.class);
  }

  private static <T extends ParseObject> T fetch(T object) {
    try {
      return object.fetch();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static int count(ParseQuery<?> query) {
    try {
      return query.count();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
