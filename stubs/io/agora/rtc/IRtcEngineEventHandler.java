// Stand-in for the Agora engine's event handler (io.agora.rtc.IRtcEngineEventHandler).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

  public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
  }
}
