// Stand-in for Google Mobile Ads' AdLoader of native ads: there is no ad network here, so each ad
// asked for is one a test supplied through supplyForTest(), or else a no-fill failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayDeque;
import java.util.Queue;

public class AdLoader {

  private static final Queue<UnifiedNativeAd> supplied = new ArrayDeque<>();
  private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
  private final AdListener adListener;
  private int pending;

  AdLoader(Builder builder) {
    adLoadedListener = builder.adLoadedListener;
    adListener = builder.adListener;
  }

  /** Test hook: a later load is served this ad. */
  public static void supplyForTest(String headline, String body, String callToAction) {
    supplied.add(new UnifiedNativeAd(headline, body, callToAction));
  }

  public boolean isLoading() {
    return pending > 0;
  }

  /** Asks for up to count ads; each one is answered on the main thread, loaded or failed. */
  public void loadAds(AdRequest request, int count) {
    pending += count;
    Handler main = new Handler(Looper.getMainLooper());
    for (int i = 0; i < count; i++) {
      main.post(() -> {
        UnifiedNativeAd ad = supplied.poll();
        pending--;
        if (ad != null) {
          adLoadedListener.onUnifiedNativeAdLoaded(ad);
        } else if (adListener != null) {
          adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
      });
    }
  }

  public static class Builder {
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
    private AdListener adListener;

    /**
     * Context and ad unit id are ignored here; the real builder needs them to reach the ad
     * network.
     */
    public Builder(Context context, String adUnitId) {
    }

    public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
      adLoadedListener = listener;
      return this;
    }

    public Builder withAdListener(AdListener listener) {
      adListener = listener;
      return this;
    }

    public AdLoader build() {
      return new AdLoader(this);
    }
  }
}
