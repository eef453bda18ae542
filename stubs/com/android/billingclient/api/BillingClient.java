// Stand-in for Google Play Billing's BillingClient: there is no store here, so every purchase is
// answered unpaid (USER_CANCELED) unless a test called approveNextPurchaseForTest().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

  public @interface BillingResponseCode {
    int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, ITEM_NOT_OWNED = 8;
  }

  private static boolean approveNext;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final Set<String> ownedTokens = new HashSet<>();
  private final Context context;
  private PurchasesUpdatedListener listener;
  private boolean ready;

  private BillingClient(Context context) {
    this.context = context;
  }

  /** Test hook: the next purchase flow ends paid. Nothing in the app calls it. */
  public static void approveNextPurchaseForTest() {
    approveNext = true;
  }

  public static BillingClient newBuilder(Context context) {
    return new BillingClient(context);
  }

  public BillingClient setListener(PurchasesUpdatedListener listener) {
    this.listener = listener;
    return this;
  }

  public BillingClient enablePendingPurchases() {
    return this;
  }

  /**
   * Returns itself without checks, and enablePendingPurchases does nothing. The library's build()
   * throws IllegalArgumentException when no purchases listener was set or pending purchases were
   * not enabled.
   */
  public BillingClient build() {
    return this;
  }

  /** Connects when the device has a network, as the store service needs one. */
  public void startConnection(BillingClientStateListener stateListener) {
    NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    ready = network != null && network.isConnected();
    BillingResult result = new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE);
    main.post(() -> stateListener.onBillingSetupFinished(result));
  }

  public void endConnection() {
    ready = false;
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
    if (!ready) {
      main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null));
      return;
    }
    List<SkuDetails> details = new ArrayList<>();
    for (String sku : params.skus) {
      details.add(new SkuDetails(sku));
    }
    main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    if (!ready) {
      return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
    }
    boolean paid = approveNext;
    approveNext = false;
    main.post(() -> {
      if (!paid) {
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return;
      }
      // The purchase token is a random UUID kept in ownedTokens, so consumeAsync accepts only
      // tokens that this client issued.
      Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
      ownedTokens.add(purchase.getPurchaseToken());
      List<Purchase> purchases = new ArrayList<>();
      purchases.add(purchase);
      listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
    });
    return new BillingResult(BillingResponseCode.OK);
  }

  /** Consumes a purchase this client made; any other token is not owned. */
  public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
    int code = ready && ownedTokens.remove(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
    main.post(() -> consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
  }
}
