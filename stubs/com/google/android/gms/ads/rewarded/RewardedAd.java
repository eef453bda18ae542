// Stand-in for Google Mobile Ads' RewardedAd: there is no ad network here, so a load fails with
// no fill unless a test supplied an ad through supplyForTest(); showing that ad earns its reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.ArrayDeque;
import java.util.Queue;

public class RewardedAd {

  private static final Queue<RewardedAd> supplied = new ArrayDeque<>();
  private final RewardItem reward;

  private RewardedAd(RewardItem reward) {
    this.reward = reward;
  }

  /** Test hook: the next load is served an ad whose reward is the given amount. */
  public static void supplyForTest(int amount) {
    supplied.add(new RewardedAd(() -> amount));
  }

  /**
   * Context, unit id and request are ignored; the queued ad is taken now, before the post runs.
   */
  public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
    RewardedAd ad = supplied.poll();
    new Handler(Looper.getMainLooper()).post(() -> {
      if (ad == null) {
        callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
      } else {
        callback.onAdLoaded(ad);
      }
    });
  }

  /** The ad plays to its end: the user earns the reward. */
  public void show(Activity activity, OnUserEarnedRewardListener listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onUserEarnedReward(reward));
  }
}
