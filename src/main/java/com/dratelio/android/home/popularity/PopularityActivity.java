/*
 * Shows the user's popularity, opens one boost screen per boost type and offers a rewarded video
 * that adds popularity. onCreate inflates the layout, draws the current level and builds the boost
 * buttons. loadRewardedVideo loads and shows the ad. Its reward is added to the stored popularity
 * and saved, and on success showPopularity redraws from the user.
 */
package com.dratelio.android.home.popularity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.android.R;
import com.dratelio.android.home.connections.FeatureActivationActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.parse.ParseUser;

import app.model.AppUser;
import app.popularity.PopularityAdLoadCallback;
import app.ui.ToolbarActivity;
import app.util.UiUtils;

/**
 * The user's popularity, the boosts that raise it for credits, and a rewarded video that raises it.
 */
public class PopularityActivity extends ToolbarActivity {

  /**
   * Both arrays have five entries, and an entry's title sits at the same index; adding a boost
   * needs an entry in each.
   */
  public static final String[] BOOSTS = {"RISE_UP", "ADD_EXTRA_SHOWS", "GET_MORE_VISITS", "SHOW_IM_ONLINE", "3X_POPULAR"};
  private static final int[] BOOST_TITLES = {R.string.rise_up_title, R.string.add_extra_shows_btn,
      R.string.get_more_visits, R.string.show_im_online, R.string.get_3x_more_popular};

  public AppUser currentUser;
  public ImageView popularityImage;
  public TextView popularityText;
  public LinearLayout boostList;
  public Button watchVideoButton;

  public PopularityActivity() {
    super(R.string.popularity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout goes into the toolbar's parent, so it sits next to the toolbar, not inside it.
    View.inflate(this, R.layout.activity_popularity, (ViewGroup) findViewById(R.id.toolbar).getParent());
    currentUser = (AppUser) ParseUser.getCurrentUser();
    popularityImage = findViewById(R.id.popularity_img);
    popularityText = findViewById(R.id.popularity_txt);
    boostList = findViewById(R.id.boost_list);
    watchVideoButton = findViewById(R.id.watch_video_btn);
    showPopularity();
    for (int i = 0; i < BOOSTS.length; i++) {
      // Copied into a local so that each button's listener keeps its own boost type.
      String type = BOOSTS[i];
      Button button = new Button(this);
      button.setText(BOOST_TITLES[i]);
      button.setOnClickListener(v -> UiUtils.openActivityWithExtra(this, FeatureActivationActivity.class,
          FeatureActivationActivity.FEATURE_TYPE_KEY, type));
      boostList.addView(button);
    }
    watchVideoButton.setOnClickListener(v -> loadRewardedVideo());
  }

  /**
   * Both the icon and the text are worked out from the user's current popularity, so this is rerun
   * after every save.
   */
  public void showPopularity() {
    popularityImage.setImageResource(UiUtils.getPopularityIcon(currentUser));
    popularityText.setText(UiUtils.getPopularityText(currentUser));
  }

  /** Loads a rewarded video and shows it; its reward is added to the user's popularity. */
  public void loadRewardedVideo() {
    UiUtils.showLoading(this, true);
    // The callback subclass is built with this activity and gives the overrides the activity to
    // use for dialogs and for showing the ad.
    RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build(), new PopularityAdLoadCallback(this) {
      @Override
      public void onAdLoaded(RewardedAd rewardedAd) {
        UiUtils.hideLoading(activity);
        rewardedAd.show(activity, reward -> {
          // Example: popularity 40 and a reward of 10 give 50, stored before saving.
          currentUser.setPopularity(currentUser.getPopularity() + reward.getAmount());
          currentUser.saveInBackground(e -> {
            // The view is refreshed only when the save succeeded; on failure the local value is
            // already raised but not shown.
            if (e == null) {
              showPopularity();
            } else {
              UiUtils.showMessage(activity, getString(R.string.error_ocurred), true);
            }
          });
        });
      }

      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Loading is hidden on failure too, so the spinner never stays up.
        UiUtils.hideLoading(activity);
        UiUtils.showMessage(activity, getString(R.string.no_video_available), true);
      }
    });
  }
}
