// Stand-in for the Agora voice/video engine (io.agora.rtc.RtcEngine): joins and leaves channels on
// this device only and reports its own join; nobody else is ever in the channel.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcEngine {

  private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
  private final Handler main = new Handler(Looper.getMainLooper());
  private String channel;
  private boolean videoEnabled;

  /**
   * Agora's create declares throws Exception; this one never fails and ignores the app ID.
   */
  public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
    RtcEngine engine = new RtcEngine();
    if (handler != null) {
      engine.addHandler(handler);
    }
    return engine;
  }

  public void addHandler(IRtcEngineEventHandler handler) {
    handlers.add(handler);
  }

  public void removeHandler(IRtcEngineEventHandler handler) {
    handlers.remove(handler);
  }

  public int enableVideo() {
    videoEnabled = true;
    return 0;
  }

  /** Joins the channel; the join is reported to the handlers on the main thread. Returns 0, or -17 while in a channel. */
  public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
    if (channel != null) {
      return -17;
    }
    channel = channelName;
    final int uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE) + 1;
    final long start = SystemClock.elapsedRealtime();
    main.post(() -> {
      if (channelName.equals(channel)) {
        for (IRtcEngineEventHandler h : handlers) {
          h.onJoinChannelSuccess(channelName, uid, (int) (SystemClock.elapsedRealtime() - start));
        }
      }
    });
    return 0;
  }

  public synchronized int leaveChannel() {
    channel = null;
    return 0;
  }

  public synchronized int getConnectionState() {
    return channel == null ? Constants.CONNECTION_STATE_DISCONNECTED : Constants.CONNECTION_STATE_CONNECTED;
  }
}
