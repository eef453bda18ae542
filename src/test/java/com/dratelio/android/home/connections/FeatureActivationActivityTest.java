/*
 * Tests FeatureActivationActivity, which the feature_type extra configures. Each known type must
 * show its own title, credit cost and icon layout. Activating a type deducts credits and sets that
 * feature's expiry on the signed-up user. An unlisted type sends the activate button to
 * PaymentsActivity with the type as PAYMENT_TYPE. A save that fails because the user was deleted
 * must keep the screen open and show an error toast.
 */
package com.dratelio.android.home.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dratelio.android.Backend;
import com.dratelio.android.R;
import com.dratelio.android.home.payments.PaymentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import app.model.AppUser;

@RunWith(RobolectricTestRunner.class)
public class FeatureActivationActivityTest {

  private static FeatureActivationActivity open(String type) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureActivationActivity.class).putExtra("feature_type", type);
    return Robolectric.buildActivity(FeatureActivationActivity.class, intent).setup().get();
  }

  @Test
  public void showsEachTypeAndActivates() throws Exception {
    AppUser me = Backend.signUp("Booster");
    // The three arrays are parallel: index i gives a type, its title string and its cost in
    // credits.
    String[] types = {"RISE_UP", "ADD_EXTRA_SHOWS", "GET_MORE_VISITS", "SHOW_IM_ONLINE", "3X_POPULAR"};
    int[] titles = {R.string.rise_up_title, R.string.add_extra_shows_btn, R.string.get_more_visits, R.string.show_im_online, R.string.get_3x_more_popular};
    int[] costs = {50, 100, 100, 100, 200};
    for (int i = 0; i < types.length; i++) {
      FeatureActivationActivity activity = open(types[i]);
      assertEquals(activity.getString(titles[i]), activity.titleText.getText().toString());
      assertEquals("Cost of service: " + costs[i] + " credits", activity.costText.getText().toString());
      assertTrue(activity.explainText.getText().length() > 0);
      // Only 3X_POPULAR, at index 4, shows firstIcon in place of the type image.
      assertEquals(i == 4 ? View.VISIBLE : View.GONE, activity.firstIcon.getVisibility());
      assertEquals(i == 4 ? View.GONE : View.VISIBLE, activity.typeImage.getVisibility());
    }

    // 3X_POPULAR costs 200 and RISE_UP costs 50, and both are expected to come off the saved
    // credit: 0 - 200 - 50 = -250.
    for (String type : new String[] {"3X_POPULAR", "RISE_UP"}) {
      FeatureActivationActivity activity = open(type);
      activity.activateButton.performClick();
      Backend.waitFor(activity::isFinishing);
      // Each activation finishes the screen and leaves the confirmation toast.
      assertEquals("Feature activated", ShadowToast.getTextOfLatestToast());
    }
    AppUser saved = AppUser.createQuery().get(me.getObjectId());
    assertEquals(-250, saved.getCredit());
    // RISE_UP shows up as the moveToTop date, and both it and the 3X_POPULAR date are expected to
    // lie in the future.
    assertTrue(saved.getThreeXPopular().after(new Date()) && saved.getMoveToTop().after(new Date()));
  }

  @Test
  public void failedSaveStaysAndUnknownTypeOpensPayments() throws Exception {
    AppUser me = Backend.signUp("Gone");
    FeatureActivationActivity premium = open("DATOO_PREMIUM");
    Intent payments = Backend.assertOpens(premium, premium.activateButton, PaymentsActivity.class);
    assertEquals("DATOO_PREMIUM", payments.getStringExtra("PAYMENT_TYPE"));

    FeatureActivationActivity activity = open("SHOW_IM_ONLINE");
    // Deleting the user on the server makes the activation's save fail.
    me.delete();
    activity.activateButton.performClick();
    // Waits for any toast to appear, then requires it to be the error text and the screen to still
    // be open.
    Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("An error occurred, please try again", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
  }
}
