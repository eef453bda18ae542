/*
 * Runs the one-to-one chat screen. onCreate resolves both users, wires up the list, the send
 * button and the call buttons, asks for the favorite state and loads the history. onMessagesLoaded
 * receives the loaded messages and marks the incoming ones read. Sending saves a Message and
 * appends it locally only after the save succeeds. It then finds the MESSAGE connection in either
 * direction, and onConnectionLoaded updates that connection. The messages list is shared with the
 * adapter, so each change to it is followed by a notify call.
 */
package com.dratelio.android.home.connections;

import android.Manifest;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.connections.MessagesListCallback;
import app.connections.ChatPermissionHandler;
import app.connections.ChatQueryCallback;
import app.connections.FavoriteListener;
import app.model.AppUser;
import app.model.Connection;
import app.model.Message;
import app.ui.adapters.MessagesAdapter;
import app.util.UiUtils;
import lib.permissions.PermissionManager;

/**
 * The chat with the user named by {@link #USER_ID}: the messages between the two, oldest first,
 * sending, the favorite button and the call buttons.
 */
public class ChatActivity extends AppCompatActivity {

  public static final String USER_ID = "USER_ID";

  public AppUser currentUser;
  public AppUser chatUser;
  public ImageView favoriteButton;
  public EditText messageInput;
  /**
   * The same instance is held by the adapter, so it is only changed in place and never replaced.
   */
  public final List<Message> messages = new ArrayList<>();
  public MessagesAdapter adapter;
  public RecyclerView messagesList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    // Set up before any call button can request permissions; the results come back through
    // onRequestPermissionsResult.
    PermissionManager.init(this);
    currentUser = AppUser.loadCurrentUser();
    // This is only a pointer holding the id from the intent. The object id works at once in
    // queries and comparisons, but the name becomes available only after the fetch below, which
    // then sets the title.
    chatUser = ParseObject.createWithoutData(AppUser.class, getIntent().getStringExtra(USER_ID));
    chatUser.fetchIfNeededInBackground((user, e) -> getSupportActionBar().setTitle(chatUser.getName()));
    favoriteButton = findViewById(R.id.favorite_button);
    messageInput = findViewById(R.id.message_input);
    messagesList = findViewById(R.id.messages_list);
    adapter = new MessagesAdapter(messages, currentUser);
    messagesList.setLayoutManager(new LinearLayoutManager(this));
    messagesList.setAdapter(adapter);
    findViewById(R.id.send).setOnClickListener(v -> sendMessage());
    // The voice button asks only for the microphone and passes true. The video button asks for the
    // camera and the microphone and passes false.
    findViewById(R.id.voice_call).setOnClickListener(v -> PermissionManager.request(
        new ChatPermissionHandler(this, true), Manifest.permission.RECORD_AUDIO));
    findViewById(R.id.video_call).setOnClickListener(v -> PermissionManager.request(
        new ChatPermissionHandler(this, false), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
    Connection.findFavorite(currentUser, chatUser, new FavoriteListener(this));
    loadMessages();
  }

  /**
   * Matches messages sent in one direction only; loadMessages combines both directions with an OR.
   */
  private ParseQuery<Message> between(AppUser from, AppUser to) {
    return Message.createQuery().whereEqualTo("fromUser", from).whereEqualTo("toUser", to);
  }

  public void loadMessages() {
    // Both directions are sorted oldest first, and the true flag is handed to the callback.
    ParseQuery.or(Arrays.asList(between(currentUser, chatUser), between(chatUser, currentUser)))
        .orderByAscending("createdAt")
        .findInBackground(new MessagesListCallback(this, true));
  }

  /** Shows the messages and marks those received, and their connection, read. */
  public void onMessagesLoaded(boolean clear, List<Message> list, ParseException e) {
    if (e != null) {
      UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
      return;
    }
    // With clear set, the list is replaced: reloading 5 messages leaves 5, not the old ones plus
    // 5.
    if (clear) {
      messages.clear();
    }
    messages.addAll(list);
    adapter.notifyDataSetChanged();
    List<Message> received = new ArrayList<>();
    // Only unread messages from the chat user are flipped. My own messages and already-read ones
    // are left alone, so the batch saved below may be empty.
    for (Message message : list) {
      if (chatUser.getObjectId().equals(message.getFromUserId()) && !message.isRead()) {
        message.setRead(true);
        received.add(message);
      }
    }
    ParseObject.saveAllInBackground(received);
    // Marks as read only the MESSAGE connection that runs from the chat user to me. If there is
    // none, or the query fails, nothing changes.
    Connection.createQuery().whereEqualTo("type", "MESSAGE").whereEqualTo("fromUser", chatUser)
        .whereEqualTo("toUser", currentUser).getFirstInBackground((connection, error) -> {
          if (connection != null && !connection.getBoolean("read")) {
            connection.setRead(true);
            connection.saveInBackground();
          }
        });
  }

  public void sendMessage() {
    String text = messageInput.getText().toString().trim();
    // Input made only of whitespace is ignored and left in the field.
    if (text.isEmpty()) {
      return;
    }
    // The field is cleared before the save, so the text is gone even if the save then fails.
    messageInput.setText("");
    Message message = new Message();
    message.setFromUser(currentUser);
    message.setFromUserId(currentUser.getObjectId());
    message.setToUser(chatUser);
    message.setToUserId(chatUser.getObjectId());
    message.setMessage(text);
    message.setRead(false);
    message.setIsMessageFile(false);
    message.saveInBackground(e -> {
      if (e != null) {
        UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
        return;
      }
      // The message is added only after the server save, so a failed send never shows in the list.
      messages.add(message);
      adapter.notifyItemInserted(messages.size() - 1);
      // Either user may have created the connection, so both directions are queried and the first
      // MESSAGE match is used.
      ParseQuery.or(Arrays.asList(
              Connection.createQuery().whereEqualTo("fromUser", currentUser).whereEqualTo("toUser", chatUser),
              Connection.createQuery().whereEqualTo("fromUser", chatUser).whereEqualTo("toUser", currentUser)))
          .whereEqualTo("type", "MESSAGE")
          .getFirstInBackground(new ChatQueryCallback(this, chatUser.getObjectId(), message));
    });
  }

  /** Points the MESSAGE connection between the two at the new message, making one if needed. */
  public void onConnectionLoaded(String userId, Message message, Connection connection, ParseException e) {
    // OBJECT_NOT_FOUND just means no connection exists yet, so the code creates one. Other errors
    // stop without saving.
    if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
      UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
      return;
    }
    if (connection == null) {
      connection = new Connection();
      connection.setType("MESSAGE");
    }
    // On every send the direction is reset to run from me to the user, the type is set to CHAT,
    // the message is linked and the connection is marked unread.
    connection.setFromUser(currentUser);
    connection.setToUser(ParseObject.createWithoutData(AppUser.class, userId));
    connection.setMessageType("CHAT");
    connection.setMessage(message);
    connection.setRead(false);
    connection.saveInBackground();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Passes the result to PermissionManager, which finishes the call request started by the voice
    // or video button.
    PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }
}
