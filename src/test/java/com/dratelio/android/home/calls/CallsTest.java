/*
 * Tests outgoing voice and video calls started through ChatNavigator against the running backend.
 * A bare Activity is the launching context. ring takes the intent that activity started, builds
 * the call screen from it, and checks the saved CallRecord, its Message and the MESSAGE Connection
 * between the two users. assertEnded then checks that ending the call, by the no-answer task or
 * the hang-up button, finishes the screen, disconnects the RTC engine and saves the call type and
 * end status.
 */
package com.dratelio.android.home.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dratelio.android.Backend;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.model.AppUser;
import app.model.CallRecord;
import app.model.Connection;
import app.model.Message;
import app.util.ChatNavigator;
import io.agora.rtc.Constants;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

  /**
   * Each navigator call in a test starts its screen from this activity, and ring consumes the
   * started intents one at a time, in order.
   */
  private final Activity chat = Robolectric.setupActivity(Activity.class);

  /** Opens the call screen the navigator started and waits until it rings with the connection saved. */
  private VoiceCallActivity ring(Class<? extends VoiceCallActivity> screen, AppUser me, AppUser them) throws ParseException {
    Intent intent = shadowOf(chat).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    VoiceCallActivity call = Robolectric.buildActivity(screen, intent).setup().get();
    // noAnswerTask being set marks the call as ringing, so it is the readiness signal for the
    // status and engine checks.
    Backend.waitFor(() -> call.noAnswerTask != null);
    assertTrue(call.statusView.getText().toString().endsWith("calling…"));
    assertEquals(Constants.CONNECTION_STATE_CONNECTED, call.getRtcEngine().getConnectionState());
    // Waits until some connection between the two points at this call's record, because the record
    // and the connection are saved asynchronously.
    Backend.waitFor(() -> connections(me, them).stream().anyMatch(c -> c.has("call") && c.getParseObject("call").getObjectId().equals(call.record.getObjectId())));
    CallRecord record = ParseQuery.getQuery(CallRecord.class).get(call.record.getObjectId());
    assertEquals(me.getObjectId(), record.getParseObject("fromUser").getObjectId());
    assertEquals(them.getObjectId(), record.getParseObject("toUser").getObjectId());
    Message message = Message.createQuery().whereEqualTo("call", record).getFirst();
    assertEquals(them.getObjectId(), message.getToUser().getObjectId());
    // Takes the first match; the second call later asserts that exactly one exists.
    Connection connection = connections(me, them).get(0);
    assertEquals(me.getObjectId(), connection.getParseObject("fromUser").getObjectId());
    assertEquals(message.getObjectId(), connection.getParseObject("message").getObjectId());
    // Placing a call leaves the connection unread.
    assertFalse(connection.getBoolean("read"));
    return call;
  }

  /** The MESSAGE connections between the two, either way. */
  private static List<Connection> connections(AppUser a, AppUser b) {
    try {
      // Either direction counts, so a connection the callee made toward the caller is found too.
      return ParseQuery.or(List.of(Connection.createQuery().whereEqualTo("fromUser", a).whereEqualTo("toUser", b),
          Connection.createQuery().whereEqualTo("fromUser", b).whereEqualTo("toUser", a)))
          .whereEqualTo("type", "MESSAGE").find();
    } catch (ParseException e) {
      // Query errors yield an empty list so the helper can sit inside waitFor polling, where empty
      // just means "not yet".
      return List.of();
    }
  }

  private static void assertEnded(VoiceCallActivity call, String type, String reason) {
    assertTrue(call.isFinishing());
    assertEquals(Constants.CONNECTION_STATE_DISCONNECTED, call.getRtcEngine().getConnectionState());
    Backend.waitFor(() -> {
      try {
        CallRecord record = ParseQuery.getQuery(CallRecord.class).get(call.record.getObjectId());
        // Polls until both type and status are saved; a fetch failure counts as "not yet".
        return type.equals(record.getString("type")) && reason.equals(record.getString("status"));
      } catch (ParseException e) {
        return false;
      }
    });
  }

  @Test
  public void voiceCallMakesTheChatConnectionAndEndsUnanswered() throws Exception {
    AppUser them = Backend.signUp("Callee");
    AppUser me = Backend.signUp("Caller");
    ChatNavigator.startVoiceCall(chat, them);
    VoiceCallActivity call = ring(VoiceCallActivity.class, me, them);
    assertEquals("Callee", call.nameView.getText().toString());
    assertEquals("CHAT", connections(me, them).get(0).getString("messageType"));
    // Runs the timeout task directly instead of waiting out its delay, which ends the call as
    // unanswered.
    call.noAnswerTask.run();
    assertEnded(call, "VOICE", "NO_ANSWER");

    // A second call finds my connection and updates it.
    ChatNavigator.startVoiceCall(chat, them);
    call = ring(VoiceCallActivity.class, me, them);
    assertEquals(1, connections(me, them).size());
    call.hangUpButton.performClick();
    assertEnded(call, "VOICE", "HANG_UP");
  }

  @Test
  public void videoCallUpdatesTheUsersConnectionToMe() throws Exception {
    AppUser them = Backend.signUp("Callee");
    AppUser me = Backend.signUp("Caller");
    // The test expects the call to reuse the callee's existing MATCHED connection, keeping its
    // messageType, rather than adding a second connection.
    Connection theirs = new Connection();
    theirs.setFromUser(them);
    theirs.setToUser(me);
    theirs.setType("MESSAGE");
    theirs.setMessageType("MATCHED");
    theirs.setRead(true);
    theirs.save();

    ChatNavigator.startVideoCall(chat, them);
    VoiceCallActivity call = ring(CallActivity.class, me, them);
    assertEquals("Video call", Message.createQuery().whereEqualTo("call", call.record).getFirst().getMessage());
    List<Connection> all = connections(me, them);
    assertEquals(1, all.size());
    assertEquals(theirs.getObjectId(), all.get(0).getObjectId());
    assertEquals("MATCHED", all.get(0).getString("messageType"));
    call.hangUpButton.performClick();
    assertEnded(call, "VIDEO", "HANG_UP");
  }
}
