package app.config;

/**
 * App-wide constants: the log tag and the times after which a user counts as away or offline.
 */
public class TimeThresholds {

  public static final String TAG = "Dratelio";
}
