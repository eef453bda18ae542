/*
 * Loads a web page whose URL arrives as an intent extra and shows it in a WebView with a progress
 * bar. The extra also picks the toolbar title: three known URLs map to string resources, and any
 * other URL leaves the title unset. UrlWebViewClient keeps link taps inside the same WebView. When
 * the screen opens, a CheckServer view is made visible and its connection check task is started
 * with an empty listener.
 */
package com.dratelio.android.home.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.dratelio.android.R;
import com.dratelio.android.modules.Internet.CheckServer;

import app.util.AppHelper;

import java.util.Objects;

/**
 * Displays web pages that were opened within the app
 */
public class WebUrlsActivity extends AppCompatActivity {

  /**
   * Intent extra key; callers store the full page URL under it, not a type code.
   */
  public static String URL_TYPE_KEY = "WEB_URL_TYPE";

  public Toolbar toolbar;

  public String webUrl;

  public WebView webView;

  public ProgressBar progressBar;
  public CheckServer connectionChecker;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_urls);

    this.toolbar = findViewById(R.id.toolbar);

    // Used both as the page to load and as the switch key for the title.
    this.webUrl = getIntent().getStringExtra(URL_TYPE_KEY);
    connectionChecker = findViewById(R.id.wait_for_internet_connection);

    setSupportActionBar(toolbar);
    // Matching is exact string equality, so a URL that differs in any character, such as a
    // trailing slash, gets no title.
    switch (webUrl) {
      case "https://app.example/privacy-policy.html":
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.privacy_policy));
        break;
      case "https://app.example/terms.html":
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.terms_and_conditions));
        break;
      case "https://app.example/help.html":
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.help_center));
        break;
    }

    Objects.requireNonNull(getSupportActionBar()).setElevation(4.0F);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    AppHelper.setStatusBarColor(this, R.color.white);
    AppHelper.setLightStatusBar(this);

    this.webView = this.findViewById(R.id.WebView_Privacy);
    this.webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
    this.webView.getSettings().setAllowFileAccess(true);
    this.webView.getSettings().setAppCacheEnabled(true);
    this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    this.webView.setWebViewClient(new UrlWebViewClient());
    this.webView.loadUrl(webUrl);

    this.progressBar = findViewById(R.id.progressBar);

    this.webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        progressBar.setProgress(progress);

        // The bar hides at 100, and any later progress report below 100 shows it again, for
        // example when a link starts a new load.
        if(progress == 100) {
          progressBar.setVisibility(View.INVISIBLE);
        } else {
          progressBar.setVisibility(View.VISIBLE);
        }
      }
    });

    CheckServer.ConnectionListener connectionListener = new CheckServer.ConnectionListener() {
    };
    connectionChecker.setVisibility(View.VISIBLE);
    connectionChecker.connectionListener = connectionListener;
    connectionChecker.new ConnectionCheckTask(connectionListener).execute();

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // finish() is called before the default handling, so Back closes the screen rather than
    // stepping back through pages loaded in the WebView.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  public class UrlWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      // Loading the URL in this same view and returning true keeps link navigation inside the
      // screen instead of handing it to another app.
      webView.loadUrl(url);

      return true;
    }
  }
}
