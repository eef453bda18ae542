/*
 * Sells premium time or credit packs through Play Billing and records each purchase on the Parse
 * user. onCreate connects a BillingClient, and the product lists come back through
 * onSubscriptionsLoaded or onCreditsLoaded, which draw one button per product that launches the
 * purchase flow. Finished purchases arrive in onPurchasesUpdated, where paymentType picks the
 * branch. Premium saves an expiry date and ends in onSaveFinished. A credit pack is consumed,
 * credited in onConsumeResult and ends in onPaymentSaved. Both branches finish in showResult,
 * which closes the screen only on success.
 */
package com.dratelio.android.home.payments;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.dratelio.android.R;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.List;

import app.model.AppUser;
import app.payments.BillingSetupListener;
import app.payments.PremiumSaveCallback;
import app.payments.PaymentSaveCallback;
import app.payments.PurchaseUpdateListener;
import app.ui.ToolbarActivity;
import app.util.UiUtils;

/**
 * Premium subscriptions (PAYMENT_TYPE "DATOO_PREMIUM") or credit packs (any other type): lists what
 * the store has, buys the chosen one and saves it to the user.
 */
public class PaymentsActivity extends ToolbarActivity implements PurchasesUpdatedListener {

  /**
   * Read once in onCreate and fixed for the screen's life; it decides how every purchase is
   * recorded.
   */
  public String paymentType;
  public BillingClient billingClient;
  public AppUser currentUser;
  public LinearLayout skuList;

  public PaymentsActivity() {
    super(R.string.payments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // String.valueOf turns a missing extra into the text "null", so the later equals call never
    // meets a null reference.
    paymentType = String.valueOf(getIntent().getStringExtra("PAYMENT_TYPE"));
    currentUser = (AppUser) ParseUser.getCurrentUser();
    skuList = new LinearLayout(this);
    skuList.setOrientation(LinearLayout.VERTICAL);
    ((ViewGroup) findViewById(R.id.toolbar).getParent()).addView(skuList);
    // Pending purchases must be enabled before build; this activity is the listener that receives
    // onPurchasesUpdated.
    billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
    billingClient.startConnection(new BillingSetupListener(this));
  }

  @Override
  public void onDestroy() {
    // The connection is ended before the activity is torn down, so no billing callback reaches a
    // destroyed screen.
    billingClient.endConnection();
    super.onDestroy();
  }

  public void onSubscriptionsLoaded(BillingResult result, List<SkuDetails> details) {
    showSkus(result, details);
  }

  public void onCreditsLoaded(BillingResult result, List<SkuDetails> details) {
    showSkus(result, details);
  }

  /** One button per product, named from its id: "dratelio.550.credits" is "550 credits". */
  private void showSkus(BillingResult result, List<SkuDetails> details) {
    // On any other response nothing is drawn, and the screen stays empty.
    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      return;
    }
    for (SkuDetails skuDetails : details) {
      String[] parts = skuDetails.getSku().split("\\.");
      Button button = new Button(this);
      button.setText(parts[1] + " " + parts[2]);
      button.setOnClickListener(v -> billingClient.launchBillingFlow(this,
          BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()));
      skuList.addView(button);
    }
  }

  /** A paid subscription sets the premium expiry from its period; a paid credit pack is consumed. */
  @Override
  public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    // A cancelled or failed flow, or an OK result without a list, only shows a message; nothing is
    // saved.
    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
      UiUtils.showMessage(this, getString(R.string.purchase_not_completed), true);
      return;
    }
    for (Purchase purchase : purchases) {
      String[] parts = purchase.getSku().split("\\.");
      // The middle part of the product id is the count: weeks or months for premium, credits for a
      // pack.
      int count = Integer.parseInt(parts[1]);
      UiUtils.showLoading(this, false);
      if (paymentType.equals("DATOO_PREMIUM")) {
        Calendar expiry = Calendar.getInstance();
        // The expiry is counted from now: a product "x.2.weeks" adds two weeks, and "x.1.month"
        // adds one month, because only a third part starting with "week" picks weeks.
        expiry.add(parts[2].startsWith("week") ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, count);
        currentUser.put("premium", expiry.getTime());
        currentUser.saveInBackground(new PremiumSaveCallback(this));
      } else {
        // The pack is consumed before credits are added, so the credit count is passed along to
        // the consume callback.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
            new PurchaseUpdateListener(this, count));
      }
    }
  }

  public void onConsumeResult(int credits, BillingResult result, String purchaseToken) {
    // Credits are added only after the store has confirmed the consumption.
    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      currentUser.addCredits(credits);
      currentUser.saveInBackground(new PaymentSaveCallback(this));
    } else {
      showResult(false, 0);
    }
  }

  public void onPaymentSaved(ParseException e) {
    showResult(e == null, R.string.credits_added);
  }

  public void onSaveFinished(ParseException e) {
    showResult(e == null, R.string.premium_activated);
  }

  /**
   * The text argument is used only on success, so callers pass 0 on failure. On failure the screen
   * stays open so the user can try again.
   */
  private void showResult(boolean saved, int savedText) {
    UiUtils.hideLoading(this);
    UiUtils.showMessage(this, getString(saved ? savedText : R.string.error_ocurred), !saved);
    if (saved) {
      finish();
    }
  }
}
