package com.dratelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.model.AppUser;

/**
 * Test helpers: users on the running backend, and waiting for Parse's callbacks.
 */
public final class Backend {

  private Backend() {
  }

  /** Signs up a new user with a unique name and leaves it signed in. */
  public static AppUser signUp(String name) throws ParseException {
    // Any signed-in user is dropped first, so the new account becomes the current user.
    ParseUser.logOut();
    AppUser user = new AppUser();
    // The first 8 hex digits of a random UUID keep names apart on a shared backend, e.g.
    // "ana-3f2a9c1b". The password is built from the username so signIn can rebuild it.
    String unique = name.toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8);
    user.setUsername(unique);
    user.setPassword("secret-" + unique);
    user.setEmail(unique + "@example.com");
    user.put("name", name);
    user.signUp();
    return user;
  }

  /** Signs the user in again, as {@link #signUp} made it. */
  public static void signIn(AppUser user) throws ParseException {
    ParseUser.logIn(user.getUsername(), "secret-" + user.getUsername());
  }

  /** Runs the main looper until the condition holds, failing after a deadline. */
  public static void waitFor(BooleanSupplier condition) {
    // The condition is checked before the deadline, so a condition that is already true never
    // fails. The final idle runs callbacks posted by the change.
    long deadline = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        fail("timed out waiting");
      }
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Clicks the view and checks that it started the given screen. */
  public static Intent assertOpens(Activity activity, View row, Class<?> screen) {
    // performClick returns true only if a click listener ran.
    assertTrue(row.performClick());
    // This takes the intent off the queue. If nothing was started, the next line throws
    // NullPointerException.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /** Checks that nothing the activity started since the last look opened the given screen. */
  public static void assertNotOpened(Activity activity, Class<?> screen) {
    // This drains every pending intent. Intents without a component never count as a match.
    for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
      assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(screen.getName()));
    }
  }
}
