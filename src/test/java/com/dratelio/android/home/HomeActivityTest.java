/*
 * Robolectric tests of HomeActivity start-up against the running Parse backend. With a freshly
 * signed-up user it selects its first tab, loads a fragment and stamps lastOnline on the server.
 * With no user, or with a session deleted on the server, it finishes and hands over to
 * WelcomeActivity as a new task root. Backend.waitFor pumps the main looper until the server-side
 * effects appear.
 */
package com.dratelio.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dratelio.android.Backend;
import com.dratelio.android.R;
import com.dratelio.android.auth.WelcomeActivity;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.AppUser;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  /**
   * Checks that the redirect clears the back stack: Welcome must be started with
   * FLAG_ACTIVITY_CLEAR_TASK set, not merely opened over the finishing screen.
   */
  private static void assertWelcomeAsRoot(HomeActivity home) {
    assertTrue(home.isFinishing());
    Intent next = shadowOf(home).getNextStartedActivity();
    assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
  }

  @Test
  public void startShowsTheFirstTabAndStampsOnline() throws Exception {
    AppUser me = Backend.signUp("Home");
    HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
    assertEquals(home.navigation.getMenu().getItem(0).getItemId(), home.navigation.getSelectedItemId());
    assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
    // lastOnline is read fresh from the server, so the wait ends only once the stamp has actually
    // been saved.
    Backend.waitFor(() -> lastOnline(me) != null);
  }

  @Test
  public void withoutAUserOpensWelcome() {
    ParseUser.logOut();
    assertWelcomeAsRoot(Robolectric.buildActivity(HomeActivity.class).setup().get());
  }

  @Test
  public void anInvalidSessionSignsOut() throws Exception {
    Backend.signUp("Expired");
    // Deletes the first session the query returns, so the cached user's session is no longer valid
    // on the server.
    ParseQuery.getQuery(ParseSession.class).getFirst().delete();
    HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
    // Signing out follows a server round trip, hence the wait before checking that the current
    // user is null.
    Backend.waitFor(home::isFinishing);
    assertNull(ParseUser.getCurrentUser());
    assertWelcomeAsRoot(home);
  }

  private static Object lastOnline(AppUser user) {
    try {
      // Wraps checked failures so the lookup can run inside a BooleanSupplier lambda.
      return ParseUser.getQuery().get(user.getObjectId()).getDate("lastOnline");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
