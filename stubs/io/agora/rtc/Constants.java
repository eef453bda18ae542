// Stand-in for the Agora engine's constants (io.agora.rtc.Constants): its connection states.
package io.agora.rtc;

public class Constants {
  public static final int CONNECTION_STATE_DISCONNECTED = 1;
  public static final int CONNECTION_STATE_CONNECTED = 3;
}
