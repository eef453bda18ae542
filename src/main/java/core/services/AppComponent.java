/*
 * Holds one DataStore, one SessionStore and an RtcEngine made from the rtc_app_id string; the
 * engine is created when this object is built.
 */
package core.services;

import android.content.Context;

import com.dratelio.android.R;

import io.agora.rtc.RtcEngine;

/**
 * The services the screens share, made once per app.
 */
public class AppComponent {

  public final DataStore dataStore = new DataStore();
  public final SessionStore sessionStore = new SessionStore();
  public final RtcEngine rtcEngine;

  public AppComponent(Context context) {
    rtcEngine = RtcEngine.create(context, context.getString(R.string.rtc_app_id), null);
  }
}
