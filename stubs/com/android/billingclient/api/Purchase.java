// Stand-in for Google Play Billing's Purchase: the product bought and its purchase token.
package com.android.billingclient.api;

public class Purchase {

  private final String sku;
  private final String purchaseToken;

  Purchase(String sku, String purchaseToken) {
    this.sku = sku;
    this.purchaseToken = purchaseToken;
  }

  public String getSku() {
    return sku;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }
}
