/*
 * Robolectric tests for the location fragment on the account-preferences screen, run against the
 * test backend with the Geo shadow faking city lookups and the device position. One test toggles
 * the location switch twice and reads the stored user after each save. The other refuses the
 * permission request and checks the switch, the alert and the fragment's user.
 */
package app.client.core.home.location;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dratelio.android.Backend;
import com.dratelio.android.Geo;
import com.dratelio.android.R;
import com.dratelio.android.home.settings.accountPreferences.AccountPreferencesActivity;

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
public class LocationFragmentTest {

  /**
   * Finds the fragment in the toolbar_content container and waits until its switch is enabled
   * before any test touches it.
   */
  private static LocationFragment open(AccountPreferencesActivity a) {
    LocationFragment f = (LocationFragment) a.getSupportFragmentManager().findFragmentById(R.id.toolbar_content);
    Backend.waitFor(f.locationSwitch::isEnabled);
    return f;
  }

  /**
   * Each save is detected through its toast. Resetting the shadow's latest toast stops the next
   * wait from passing on the previous save's message.
   */
  private static void waitForSaved() {
    Backend.waitFor(() -> "Location saved".equals(ShadowToast.getTextOfLatestToast()));
    ShadowToast.reset();
  }

  @Test
  public void switchFollowsTheDevice() throws Exception {
    // The device sits exactly on this registered city. The second save turns it into the stored
    // location string, which is checked at the end as the three parts joined by commas.
    Geo.city("Oslo", "Oslo", "Norway", 59.91, 10.75);
    Geo.deviceAt(59.91, 10.75);
    AppUser me = Backend.signUp("Switch");
    me.setPrefLocationType(true);
    me.save();
    LocationFragment f = open(Robolectric.setupActivity(AccountPreferencesActivity.class));
    assertTrue(f.locationSwitch.isChecked());

    f.locationSwitch.performClick();
    waitForSaved();
    assertFalse(AppUser.createQuery().get(me.getObjectId()).isPrefLocationType());

    f.locationSwitch.performClick();
    waitForSaved();
    AppUser saved = AppUser.createQuery().get(me.getObjectId());
    assertTrue(saved.isPrefLocationType());
    assertEquals(59.91, saved.getGeopoint().getLatitude(), 1e-9);
    assertEquals("Oslo,Oslo,Norway", saved.getLocation());
  }

  @Test
  public void refusedPermissionTurnsTheSwitchOff() throws Exception {
    Backend.signUp("Refused");
    AccountPreferencesActivity a = Robolectric.setupActivity(AccountPreferencesActivity.class);
    LocationFragment f = open(a);
    f.locationSwitch.performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
    // Both entries are denied, answering the request that the click started. The result goes
    // through the activity, the same way the system would deliver it.
    a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
    assertFalse(f.locationSwitch.isChecked());
    assertEquals("Location permission needed", f.alertTitle.getText().toString());
    // A false isDirty shows that the refusal left no unsaved change on the fragment's user.
    assertFalse(f.user.isDirty());
  }
}
