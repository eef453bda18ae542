// Stand-in for Google Play Billing's SkuDetailsParams (its own builder): the product ids to look up.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

  List<String> skus;
  String type;

  public static SkuDetailsParams newBuilder() {
    return new SkuDetailsParams();
  }

  public SkuDetailsParams setSkusList(List<String> skus) {
    this.skus = skus;
    return this;
  }

  public SkuDetailsParams setType(String type) {
    this.type = type;
    return this;
  }

  public SkuDetailsParams build() {
    return this;
  }
}
