package com.dratelio.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.Parse;

/**
 * Robolectric's stand-in for the app under test (found by its name): each test starts a fresh
 * Parse with the permissions a device grants at install.
 */
public class TestApplication extends Application {

  @Override
  public void onCreate() {
    // These are the permissions granted at install, given before Parse starts.
    shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    try {
      // Parse.destroy is not public, so it is called by reflection. This must come before
      // super.onCreate so Parse starts fresh for each test.
      java.lang.reflect.Method destroy = Parse.class.getDeclaredMethod("destroy");
      destroy.setAccessible(true);
      destroy.invoke(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    super.onCreate();
  }
}
