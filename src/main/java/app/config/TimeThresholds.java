package app.config;

import com.dratelio.android.app.Application;
import com.google.android.gms.ads.MobileAds;

/**
 * App-wide constants: the log tag and the times after which a user counts as away or offline.
 */
public class TimeThresholds {

  public static final String TAG = "Dratelio";
  /**
   * 15 minutes, i.e. 900,000 ms.
   */
  public static final long AWAY_AFTER_MILLIS = 15 * 60 * 1000L;
  /**
   * 60 minutes, i.e. 3,600,000 ms.
   */
  public static final long OFFLINE_AFTER_MILLIS = 60 * 60 * 1000L;
  private static boolean adsStarted;

  /** Starts the ads SDK, once. */
  public static void startAds() {
    // The flag is set only after initialize returns, so a throw there lets the next call try
    // again.
    if (!adsStarted) {
      MobileAds.initialize(Application.getInstance());
      adsStarted = true;
    }
  }
}
