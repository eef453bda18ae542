// Stand-in for Google Mobile Ads' RewardItem: what watching a rewarded ad earns.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
  int getAmount();
}
