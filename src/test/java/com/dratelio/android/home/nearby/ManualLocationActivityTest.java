/*
 * Tests of the manual location screen, with Geo installed as a Robolectric shadow so tests can
 * seed cities and the device position. They check search suggestions, saving a chosen city, saving
 * the current location, and three failure paths: a revoked session, denied permissions and no
 * location fix. Each test signs up a fresh user and reloads the record to check the saved
 * geopoint, location text and preference flag.
 */
package com.dratelio.android.home.nearby;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dratelio.android.Backend;
import com.dratelio.android.Geo;
import com.parse.ParseQuery;
import com.parse.ParseSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.model.AppUser;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Geo.class)
public class ManualLocationActivityTest {

  @Test
  public void searchesAndSavesACity() throws Exception {
    // Seeds Lyon, France at 45.76, 4.83; the latitude is checked after the save.
    Geo.city("Lyon", null, "France", 45.76, 4.83);
    AppUser me = Backend.signUp("Manual");
    ManualLocationActivity a = Robolectric.setupActivity(ManualLocationActivity.class);
    // Typing the full name yields one suggestion, "Lyon, France", and hides the current-location
    // row. Shortening the text to "Lyo" hides the results and shows the row again.
    a.searchInput.setText("Lyon");
    assertEquals(View.GONE, a.currentLocationView.getVisibility());
    Backend.waitFor(() -> a.adapter.getCount() == 1);
    assertEquals("Lyon, France", a.adapter.getItem(0));
    a.searchInput.setText("Lyo");
    assertEquals(View.VISIBLE, a.currentLocationView.getVisibility());
    assertEquals(View.GONE, a.resultsView.getVisibility());

    // Picking the first result saves the city and finishes the screen. The stored record gets
    // latitude 45.76, the text "Lyon, France" and prefLocationType false.
    a.resultsView.performItemClick(null, 0, 0);
    Backend.waitFor(a::isFinishing);
    AppUser saved = AppUser.createQuery().get(me.getObjectId());
    assertEquals(45.76, saved.getGeopoint().getLatitude(), 1e-9);
    assertEquals("Lyon, France", saved.getLocation());
    assertFalse(saved.isPrefLocationType());
  }

  @Test
  public void aFailedSaveTellsTheUser() throws Exception {
    Geo.city("Lyon", null, "France", 45.76, 4.83);
    Backend.signUp("Expired");
    // Deleting the session makes the save fail; the screen then shows an error toast and stays
    // open.
    ParseQuery.getQuery(ParseSession.class).getFirst().delete();
    ManualLocationActivity a = Robolectric.setupActivity(ManualLocationActivity.class);
    // Calls onCityChosen directly, skipping the search step.
    a.onCityChosen("Lyon, France");
    Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("An error occurred, please try again", ShadowToast.getTextOfLatestToast());
    assertFalse(a.isFinishing());
  }

  @Test
  public void savesTheCurrentLocation() throws Exception {
    Geo.city("Paris", null, "France", 48.85, 2.35);
    // The device fix matches the seeded Paris coordinates. The stored text is "Paris,France" with
    // no space, unlike a chosen city, and prefLocationType is true.
    Geo.deviceAt(48.85, 2.35);
    AppUser me = Backend.signUp("Here");
    ManualLocationActivity a = Robolectric.setupActivity(ManualLocationActivity.class);
    a.currentLocationView.performClick();
    Backend.waitFor(a::isFinishing);
    AppUser saved = AppUser.createQuery().get(me.getObjectId());
    assertEquals(2.35, saved.getGeopoint().getLongitude(), 1e-9);
    assertEquals("Paris,France", saved.getLocation());
    assertTrue(saved.isPrefLocationType());
  }

  @Test
  public void refusedOrNoLocationSavesNothing() throws Exception {
    Backend.signUp("Nowhere");
    ManualLocationActivity a = Robolectric.setupActivity(ManualLocationActivity.class);
    a.currentLocationView.performClick();
    // The first click asks for permission. After both permissions are denied there is no toast and
    // the user object has no unsaved changes.
    ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
    a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
    Backend.waitFor(() -> true);
    assertNull(ShadowToast.getTextOfLatestToast());
    assertFalse(a.user.isDirty());

    // With permissions granted but no seeded device fix, the click shows a toast and the screen
    // stays open.
    shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
    a.currentLocationView.performClick();
    Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("Your location is not available right now", ShadowToast.getTextOfLatestToast());
    assertFalse(a.isFinishing());
  }
}
