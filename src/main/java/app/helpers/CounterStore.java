package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters and flags kept on this device.
 */
public class CounterStore {

  private final SharedPreferences prefs;

  public CounterStore(Context context) {
    prefs = context.getSharedPreferences("counters", Context.MODE_PRIVATE);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return prefs.getBoolean(key, defaultValue);
  }

  public void putBoolean(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }
}
