/*
 * Tests the popularity screen. A popularity of 25 shows the low label and icon, and each of the
 * five boost rows opens FeatureActivationActivity with the BOOSTS entry at the same index as
 * feature_type. With no ad available, the video button shows a toast and leaves popularity at 25.
 * After supplyForTest(10) the button adds 10, giving 35, and the label turns to medium.
 */
package com.dratelio.android.home.popularity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dratelio.android.Backend;
import com.dratelio.android.R;
import com.dratelio.android.home.connections.FeatureActivationActivity;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.AppUser;

@RunWith(RobolectricTestRunner.class)
public class PopularityActivityTest {

  @Test
  public void showsPopularityBoostsAndRewardedVideo() throws Exception {
    AppUser me = Backend.signUp("Popular");
    me.setPopularity(25);
    me.save();
    PopularityActivity activity = Robolectric.setupActivity(PopularityActivity.class);
    assertEquals("Low popularity", activity.popularityText.getText().toString());
    assertEquals(R.drawable.ic_popularity_low, shadowOf(activity.popularityImage.getDrawable()).getCreatedFromResId());
    // Row i must map to BOOSTS[i], which pins both the order and the count of five.
    for (int i = 0; i < 5; i++) {
      assertEquals(PopularityActivity.BOOSTS[i], Backend.assertOpens(activity, activity.boostList.getChildAt(i),
          FeatureActivationActivity.class).getStringExtra("feature_type"));
    }

    activity.watchVideoButton.performClick();
    Backend.waitFor(() -> "No video available right now".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(25, AppUser.createQuery().get(me.getObjectId()).getPopularity());

    // After a reward of 10 is supplied, 25 + 10 = 35 crosses into the medium label.
    RewardedAd.supplyForTest(10);
    activity.watchVideoButton.performClick();
    Backend.waitFor(() -> "Medium popularity".equals(activity.popularityText.getText().toString()));
    assertEquals(35, AppUser.createQuery().get(me.getObjectId()).getPopularity());
  }
}
