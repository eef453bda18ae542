/*
 * Places an outgoing call to the user whose id comes in the intent. Control passes along a chain.
 * onLayoutReady loads that user. onUserLoaded builds a CALLING CallRecord and a chat Message that
 * carries it, then saves them. onCallSaved joins the RTC channel named by the record's id and
 * looks up the connection between the two users. The engine's join event starts the no-answer
 * timer. endCall and releaseResources both cancel the shared timer and leave the channel.
 * Subclasses change the type, the label and the callbacks.
 */
package com.dratelio.android.home.calls;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dratelio.android.R;
import com.parse.GetCallback;
import com.parse.ParseException;

import java.util.Timer;

import app.model.AppUser;
import app.model.CallRecord;
import app.model.Connection;
import app.model.Message;
import app.util.UiUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import home.calls.NoAnswerTimerTask;
import home.calls.VoiceCallBaseActivity;
import home.calls.VoiceCallLookupCallback;
import home.calls.VoiceCallQueryCallback;
import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Calls the user named by {@link #USER_ID}: records the call in the chat and rings until the user
 * answers, the caller hangs up, or nobody answers in time.
 */
public class VoiceCallActivity extends VoiceCallBaseActivity {

  public static final String USER_ID = "USER_ID";
  /**
   * The time the call rings before the no-answer task runs: 30,000 ms, which is 30 seconds.
   */
  public static final long NO_ANSWER_MILLIS = 30_000;

  public final String type;
  public final int messageRes;
  /**
   * A java.util.Timer accepts no new tasks after it is cancelled, so one timer serves one call.
   */
  public final Timer timer = new Timer();
  public NoAnswerTimerTask noAnswerTask;
  public AppUser currentUser;
  public AppUser user;
  public CallRecord record;
  public CircleImageView avatarView;
  public TextView nameView;
  public TextView statusView;
  public Button hangUpButton;

  /**
   * The join is posted to the UI thread because onChannelJoined updates views and schedules the
   * timer.
   */
  public final IRtcEngineEventHandler handler = new IRtcEngineEventHandler() {
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
      runOnUiThread(() -> onChannelJoined());
    }
  };

  public VoiceCallActivity() {
    this("VOICE", R.string.voice_call);
  }

  /**
   * Sets the call type stored in the record and the string resource used for both the status line
   * and the chat message text.
   */
  protected VoiceCallActivity(String type, int messageRes) {
    this.type = type;
    this.messageRes = messageRes;
  }

  /** Ends the call from any thread: leaves the channel, saves the reason to the record and closes. */
  public static void endCall(final VoiceCallActivity activity, final String reason) {
    // Runs on the UI thread, so calls from the timer thread and from the hang-up button are
    // handled one at a time. Because of the isFinishing check, a second call does nothing, for
    // example a hang-up that comes after a no-answer.
    activity.runOnUiThread(() -> {
      if (activity.isFinishing()) {
        return;
      }
      activity.timer.cancel();
      activity.getRtcEngine().leaveChannel();
      // The record stays null until the callee has loaded, so an early hang-up only leaves the
      // channel and closes.
      if (activity.record != null) {
        activity.record.setStatus(reason);
        activity.record.saveInBackground();
      }
      activity.finish();
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_call);
    avatarView = findViewById(R.id.avatar);
    nameView = findViewById(R.id.name);
    statusView = findViewById(R.id.status);
    hangUpButton = findViewById(R.id.hang_up);
    statusView.setText(messageRes);
    hangUpButton.setOnClickListener(v -> endCall(this, "HANG_UP"));
    // The handler added here is removed in releaseResources.
    currentUser = getSessionStore().getCurrentUser();
    getRtcEngine().addHandler(handler);
  }

  @Override
  public void onLayoutReady() {
    getDataStore().loadUser(getIntent().getStringExtra(USER_ID), this::onUserLoaded);
  }

  public void onUserLoaded(AppUser user, ParseException e) {
    // A failed user load closes the screen before any record or message exists.
    if (e != null) {
      showToast(e.getMessage());
      finish();
      return;
    }
    // The screen may have closed while the load was pending, for example after a hang-up, so
    // nothing is created then.
    if (isFinishing()) {
      return;
    }
    this.user = user;
    nameView.setText(user.getName());
    UiUtils.loadAvatar(user, avatarView);

    // The status starts as CALLING, and endCall later overwrites it with its reason, such as
    // HANG_UP.
    record = new CallRecord();
    record.setFromUser(currentUser);
    record.setToUser(user);
    record.setType(type);
    record.setStatus("CALLING");
    final Message message = new Message();
    message.setFromUser(currentUser);
    message.setFromUserId(currentUser.getObjectId());
    message.setToUser(user);
    message.setToUserId(user.getObjectId());
    message.setMessage(getString(messageRes));
    message.setRead(false);
    message.put("call", record);
    // Saves the record with the message; the record's id names the call's channel.
    message.saveInBackground(ex -> onCallSaved(message, ex));
  }

  public void onCallSaved(Message message, ParseException e) {
    if (e != null) {
      showToast(e.getMessage());
      finish();
      return;
    }
    if (!isFinishing()) {
      // The channel name is the record's object id, which exists only after the save above.
      // Joining is skipped if the screen is closing, but the connection lookup below runs either
      // way.
      getRtcEngine().joinChannel(null, record.getObjectId(), null, 0);
    }
    getDataStore().findConnection(currentUser.getObjectId(), user.getObjectId(),
        lookupCallback(user.getObjectId(), message, record));
  }

  /**
   * Overridden by the video call so that each lookup uses its own callback class.
   */
  public GetCallback lookupCallback(String userId, Message message, CallRecord record) {
    return new VoiceCallLookupCallback(this, userId, message, record);
  }

  public GetCallback queryCallback(String userId, Message message, CallRecord record) {
    return new VoiceCallQueryCallback(this, userId, message, record);
  }

  /** My connection to the user; without one, looks for the user's connection to me. */
  public void onConnectionChecked(String userId, Message message, CallRecord record, Connection connection, ParseException e) {
    // Only the connection from me to the user is tried first. If it is absent, the reverse
    // direction is queried with the subclass's query callback.
    if (connection != null) {
      saveConnection(connection, message, record);
    } else {
      getDataStore().findConnection(userId, currentUser.getObjectId(), queryCallback(userId, message, record));
    }
  }

  /** Points the connection between us at the call, or makes a new chat connection for it. */
  public void onConnectionLoaded(String userId, Message message, CallRecord record, Connection connection, ParseException e) {
    // OBJECT_NOT_FOUND means no connection exists in either direction, so the code goes on to
    // create one. Any other error stops here and nothing is saved.
    if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
      showToast(e.getMessage());
      return;
    }
    if (connection == null) {
      connection = new Connection();
      connection.setType("MESSAGE");
      connection.setMessageType("CHAT");
    }
    saveConnection(connection, message, record);
  }

  /**
   * Sets both ends so the connection runs from me to the user, even when it was loaded in the
   * reverse direction. It links the new message and call and resets the read flag to false.
   */
  public void saveConnection(Connection connection, Message message, CallRecord record) {
    connection.setFromUser(currentUser);
    connection.setToUser(user);
    connection.setMessage(message);
    connection.setCall(record);
    connection.setRead(false);
    connection.saveInBackground();
  }

  public void onChannelJoined() {
    if (isFinishing()) {
      return;
    }
    // The status changes from the bare label to the formatted calling text only after the channel
    // is joined.
    statusView.setText(getString(R.string.call_calling, getString(messageRes)));
    noAnswerTask = new NoAnswerTimerTask(this);
    // The task receives this activity and runs once, NO_ANSWER_MILLIS after the join.
    timer.schedule(noAnswerTask, NO_ANSWER_MILLIS);
  }

  @Override
  public void releaseResources() {
    // Undoes onCreate and onChannelJoined. It stops the timer, detaches the handler and leaves the
    // channel, some of which endCall may already have done.
    timer.cancel();
    getRtcEngine().removeHandler(handler);
    getRtcEngine().leaveChannel();
  }
}
