package com.dratelio.android.home.live;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.R;
import com.dratelio.android.app.Application;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.live.LiveStreamCallback;
import app.model.AppUser;
import app.model.FollowService;
import app.model.Gift;
import app.model.LiveMessage;
import app.model.LiveStream;
import app.ui.adapters.LiveMessageAdapter;
import app.util.UiUtils;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * Watches a stream (LIVE_STREAMING_TYPE 3, the viewer): joins its channel, shows its chat, and lets
 * me comment, follow the streamer and send gifts.
 */
public class LiveStreamingActivity extends AppCompatActivity implements FollowService.FollowListener {

  public LiveStream stream;
  public String channel;
  public AppUser me;
  public RtcEngine rtcEngine;
  public final List<LiveMessage> messages = new ArrayList<>();
  public LiveMessageAdapter adapter;
  public RecyclerView messagesList;
  public TextView liveBadge;
  public Button followButton;
  public EditText commentInput;
  public List<Gift> gifts;
  public boolean followRequested;

  public final IRtcEngineEventHandler handler = new IRtcEngineEventHandler() {
    @Override
    public void onJoinChannelSuccess(String joined, int uid, int elapsed) {
      // The badge shows only when the joined channel equals the one from the intent. Views are
      // touched only on the UI thread.
      runOnUiThread(() -> liveBadge.setVisibility(joined.equals(channel) ? View.VISIBLE : View.GONE));
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_live_streaming);
    stream = getIntent().getParcelableExtra("LIVE_STREAMER_OBJECT");
    channel = getIntent().getStringExtra("LIVE_STREAMING_CHANNEL");
    me = AppUser.loadCurrentUser();
    AppUser streamer = stream.getUser();
    ((TextView) findViewById(R.id.name)).setText(streamer.getName());
    UiUtils.loadAvatar(streamer, findViewById(R.id.avatar));
    liveBadge = findViewById(R.id.live_badge);
    followButton = findViewById(R.id.follow_button);
    commentInput = findViewById(R.id.comment_input);
    messagesList = findViewById(R.id.messages_list);
    messagesList.setLayoutManager(new LinearLayoutManager(this));
    adapter = new LiveMessageAdapter(this, messages);
    messagesList.setAdapter(adapter);
    followButton.setOnClickListener(v -> {
      // Set before the request so that onFollowStateChanged can tell this follow apart from the
      // initial check.
      followRequested = true;
      FollowService.follow(streamer, this);
    });
    findViewById(R.id.send).setOnClickListener(v -> {
      String text = commentInput.getText().toString().trim();
      if (!text.isEmpty()) {
        commentInput.setText("");
        // A comment carries text and no gift.
        send("COMMENT", text, null);
      }
    });
    // Gifts are loaded again on each tap, sorted cheapest first by Credits, and shown in
    // onGiftsLoaded.
    findViewById(R.id.gift_button).setOnClickListener(v -> Gift.createQuery().orderByAscending("Credits")
        .findInBackground(this::onGiftsLoaded));
    FollowService.checkFollowing(streamer, this);
    // The include calls bring in the sender, the stream's user and the gift with each message, so
    // the rows arrive with them filled in.
    LiveMessage.createQuery().whereEqualTo("target", stream).include("sender").include("target.user")
        .include("giftLive").orderByAscending("createdAt").findInBackground((found, e) -> {
          if (e == null) {
            messages.addAll(0, found);
            adapter.notifyDataSetChanged();
          }
        });
    // The engine comes from the shared app component, and the handler added here is removed in
    // onDestroy.
    rtcEngine = ((Application) getApplication()).getAppComponent().rtcEngine;
    rtcEngine.addHandler(handler);
    rtcEngine.joinChannel(null, channel, null, 0);
  }

  @Override
  protected void onDestroy() {
    rtcEngine.leaveChannel();
    rtcEngine.removeHandler(handler);
    super.onDestroy();
  }

  /** Saves a message of mine to the stream and shows it. */
  public void send(String type, String text, Gift gift) {
    LiveMessage message = new LiveMessage();
    message.put("messageType", type);
    // Text and gift are both optional: FOLLOW sends neither, COMMENT sends only text, and GIFT
    // sends only the gift.
    if (text != null) {
      message.put("message", text);
    }
    if (gift != null) {
      message.put("giftLive", gift);
    }
    message.put("sender", me);
    // The sender is stored both as a pointer and as a plain id string.
    message.put("senderId", me.getObjectId());
    message.put("target", stream);
    message.saveInBackground(e -> {
      if (e != null) {
        UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
        return;
      }
      // The message is appended after the save succeeds and the list scrolls to it.
      messages.add(message);
      adapter.notifyItemInserted(messages.size() - 1);
      messagesList.scrollToPosition(messages.size() - 1);
    });
  }

  @Override
  public void onFollowStateChanged(boolean following) {
    followButton.setVisibility(following ? View.GONE : View.VISIBLE);
    if (following && followRequested) {
      followRequested = false;
      send("FOLLOW", null, null);
    }
  }

  @Override
  public void onFollowError(ParseException e) {
    // Clearing the flag means a later state change will not post a FOLLOW message.
    followRequested = false;
    UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
  }

  public void onGiftsLoaded(List<Gift> found, ParseException e) {
    if (e != null) {
      UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
      return;
    }
    gifts = found;
    // There is one label per gift, in list order, so the dialog's index picks the same gift: index
    // 0 is the cheapest.
    String[] labels = new String[found.size()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = getString(R.string.live_gift_credits, found.get(i).getCredits());
    }
    new AlertDialog.Builder(this).setTitle(R.string.live_send_gift).setItems(labels, (dialog, which) -> {
      Map<String, Object> params = new HashMap<>();
      params.put("giftId", found.get(which).getObjectId());
      params.put("streamId", stream.getObjectId());
      // The server function receives only the two ids, and the chosen gift goes to the callback so
      // it can be posted later.
      ParseCloud.callFunctionInBackground("sendGift", params, new LiveStreamCallback(this, found.get(which)));
    }).show();
  }

  /** The server moved the gift's credits to the streamer, or refused (too few credits). */
  public void onGiftResult(Gift gift, String result, ParseException e) {
    // On an error the server's message is shown and nothing is posted to the chat.
    if (e != null) {
      UiUtils.showMessage(this, e.getMessage(), true);
    } else {
      send("GIFT", null, gift);
    }
  }
}
