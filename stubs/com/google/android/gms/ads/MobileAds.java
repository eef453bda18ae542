// Stand-in for Google Mobile Ads' MobileAds: there is no ad network to start here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

  /**
   * Does nothing, unlike the real call, which starts the ads SDK.
   */
  public static void initialize(Context context) {
  }
}
