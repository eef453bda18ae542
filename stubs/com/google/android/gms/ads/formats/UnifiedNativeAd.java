// Stand-in for Google Mobile Ads' UnifiedNativeAd: a native ad with the texts it was supplied with
// (see AdLoader.supplyForTest); it has no icon, price, store, rating or advertiser.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

  private final String headline;
  private final String body;
  private final String callToAction;

  public UnifiedNativeAd(String headline, String body, String callToAction) {
    this.headline = headline;
    this.body = body;
    this.callToAction = callToAction;
  }

  public String getHeadline() {
    return headline;
  }

  public String getBody() {
    return body;
  }

  public String getCallToAction() {
    return callToAction;
  }

  public NativeAd.Image getIcon() {
    return null;
  }

  public String getPrice() {
    return null;
  }

  public String getStore() {
    return null;
  }

  public Double getStarRating() {
    return null;
  }

  public String getAdvertiser() {
    return null;
  }

  public interface OnUnifiedNativeAdLoadedListener {
    void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
  }
}
