/*
 * A rewarded-ad load callback bound to the popularity activity; it keeps that activity in a field
 * and overrides no load events.
 */
package app.popularity;

import com.dratelio.android.home.popularity.PopularityActivity;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class PopularityAdLoadCallback extends RewardedAdLoadCallback {
    public final PopularityActivity activity;

    public PopularityAdLoadCallback(PopularityActivity popularityActivity) {
        this.activity = popularityActivity;
    }
}
