/*
 * Reads and writes integer counters and boolean flags in a private SharedPreferences file named
 * "counters", so they survive restarts. Each write is applied asynchronously.
 */
package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters and flags kept on the device between runs.
 */
public class CounterStore {

  private final SharedPreferences preferences;

  public CounterStore(Context context) {
    preferences = context.getSharedPreferences("counters", Context.MODE_PRIVATE);
  }

  public int getChatCounter() {
    // A missing key reads as 0, as it does for the favorites counter.
    return preferences.getInt("COUNTER_MESSAGES", 0);
  }

  public int getFavoriteCounter() {
    return preferences.getInt("COUNTER_FAVORITES", 0);
  }

  public void saveCount(String key, int count) {
    preferences.edit().putInt(key, count).apply();
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  public void putBoolean(String key, boolean value) {
    preferences.edit().putBoolean(key, value).apply();
  }
}
