/*
 * Reuses the whole voice call flow, with VIDEO as the record type and the video-call label as the
 * status and message text. After the base setup it turns on video in the RTC engine. It swaps in
 * video versions of the two connection callbacks, so the base class's connection lookups go to
 * them.
 */
package com.dratelio.android.home.calls;

import android.os.Bundle;

import com.dratelio.android.R;
import com.parse.GetCallback;

import app.model.CallRecord;
import app.model.Message;
import home.calls.CallLookupCallback;
import home.calls.CallQueryCallback;

/**
 * The video call: a voice call with video on, recorded as VIDEO.
 */
public class CallActivity extends VoiceCallActivity {

  public CallActivity() {
    super("VIDEO", R.string.video_call);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getRtcEngine().enableVideo();
  }

  @Override
  public GetCallback lookupCallback(String userId, Message message, CallRecord record) {
    return new CallLookupCallback(this, userId, message, record);
  }

  @Override
  public GetCallback queryCallback(String userId, Message message, CallRecord record) {
    return new CallQueryCallback(this, userId, message, record);
  }
}
