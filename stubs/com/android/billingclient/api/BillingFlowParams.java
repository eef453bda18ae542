// Stand-in for Google Play Billing's BillingFlowParams (its own builder): the product to buy.
package com.android.billingclient.api;

public class BillingFlowParams {

  SkuDetails skuDetails;

  public static BillingFlowParams newBuilder() {
    return new BillingFlowParams();
  }

  public BillingFlowParams setSkuDetails(SkuDetails skuDetails) {
    this.skuDetails = skuDetails;
    return this;
  }

  public BillingFlowParams build() {
    return this;
  }
}
