/*
 * Tests of the web page screen. The URL extra picks the action bar title and is the page the
 * WebView loads. The progress bar follows the WebChromeClient's onProgressChanged, and the
 * connection notice hides once the backend answers.
 */
package com.dratelio.android.home.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dratelio.android.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebUrlsActivityTest {

  private static WebUrlsActivity open(String url) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebUrlsActivity.class)
        .putExtra(WebUrlsActivity.URL_TYPE_KEY, url);
    return Robolectric.buildActivity(WebUrlsActivity.class, intent).setup().get();
  }

  @Test
  public void loadsThePageWithItsTitleProgressAndConnectionCheck() {
    WebUrlsActivity activity = open("https://app.example/privacy-policy.html");
    assertEquals("Privacy policy", activity.getSupportActionBar().getTitle());
    assertEquals("https://app.example/privacy-policy.html", shadowOf(activity.webView).getLastLoadedUrl());

    // Progress 40 shows the bar at 40, while progress 100 makes it INVISIBLE rather than GONE.
    shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
    assertEquals(40, activity.progressBar.getProgress());
    assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
    assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());

    // The backend answers, so the connection notice hides itself.
    Backend.waitFor(() -> activity.connectionChecker.getVisibility() == View.GONE);
  }

  @Test
  public void titlesFollowTheUrl() {
    // The terms and help pages get their own titles, and any other page falls back to the app
    // name.
    assertEquals("Terms and conditions", open("https://app.example/terms.html").getSupportActionBar().getTitle());
    assertEquals("Help center", open("https://app.example/help.html").getSupportActionBar().getTitle());
    assertEquals("Dratelio", open("https://app.example/other.html").getSupportActionBar().getTitle());
  }
}
