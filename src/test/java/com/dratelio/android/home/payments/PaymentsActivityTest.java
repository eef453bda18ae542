/*
 * Tests of the purchase screen for two PAYMENT_TYPE values, driven through the billing client's
 * test hook. A credit pack adds credits only after an approved purchase, a subscription moves
 * premium one month ahead, and without a network no rows load. open() builds the activity and
 * waits until the expected number of rows is present.
 */
package com.dratelio.android.home.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.dratelio.android.Backend;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import app.model.AppUser;

@RunWith(RobolectricTestRunner.class)
public class PaymentsActivityTest {

  /**
   * The wait requires exactly `items` rows in skuList, so an unexpected row count never satisfies
   * the wait.
   */
  private static PaymentsActivity open(String type, int items) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentsActivity.class).putExtra("PAYMENT_TYPE", type);
    PaymentsActivity activity = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
    Backend.waitFor(() -> activity.skuList.getChildCount() == items);
    return activity;
  }

  private static String text(PaymentsActivity activity, int i) {
    return ((Button) activity.skuList.getChildAt(i)).getText().toString();
  }

  @Test
  public void buysCreditsOnlyWhenPaid() throws Exception {
    AppUser me = Backend.signUp("Buyer");
    PaymentsActivity credits = open("3X_POPULAR", 4);
    assertEquals("100 credits", text(credits, 0));
    assertEquals("2750 credits", text(credits, 3));

    // Without an approved purchase, tapping row 1 ends with a toast and the credit stays at 0.
    credits.skuList.getChildAt(1).performClick();
    Backend.waitFor(() -> "The purchase was not completed".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(0, AppUser.createQuery().get(me.getObjectId()).getCredit());

    // Once the next purchase is approved, the same row 1 adds 550 credits, shows "Credits added"
    // and finishes the screen.
    BillingClient.approveNextPurchaseForTest();
    credits.skuList.getChildAt(1).performClick();
    Backend.waitFor(credits::isFinishing);
    assertEquals("Credits added", ShadowToast.getTextOfLatestToast());
    assertEquals(550, AppUser.createQuery().get(me.getObjectId()).getCredit());
  }

  @Test
  public void subscriptionSetsPremiumAndFailedSetupLoadsNothing() throws Exception {
    AppUser me = Backend.signUp("Subscriber");
    PaymentsActivity premium = open("DATOO_PREMIUM", 4);
    assertEquals("1 week", text(premium, 0));
    assertEquals("6 months", text(premium, 3));

    BillingClient.approveNextPurchaseForTest();
    premium.skuList.getChildAt(1).performClick();
    Backend.waitFor(premium::isFinishing);
    // The expected expiry is one month from now; the gap must fall in [0, 60000) ms to allow for
    // time spent between the save and this check.
    Calendar month = Calendar.getInstance();
    month.add(Calendar.MONTH, 1);
    long left = month.getTimeInMillis() - AppUser.createQuery().get(me.getObjectId()).getPremium().getTime();
    assertTrue(left >= 0 && left < 60_000);
    AppUser current = (AppUser) ParseUser.getCurrentUser();
    assertTrue(current.hasPremium());
    // Moving premium one minute into the past makes hasPremium false, so it compares the date with
    // the current time.
    current.put("premium", new Date(System.currentTimeMillis() - 60_000));
    assertFalse(current.hasPremium());

    ConnectivityManager network = (ConnectivityManager) premium.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Clearing the active network makes a fresh screen load 0 rows.
    shadowOf(network).setActiveNetworkInfo(null);
    assertEquals(0, open("DATOO_PREMIUM", 0).skuList.getChildCount());
  }
}
