/*
 * Tests of the about screens: the heading and version text, and the rows that open the terms page,
 * the privacy policy page and AboutAppActivity. The build screen's version text shows the version
 * name, the version code in parentheses and the build type.
 */
package com.dratelio.android.home.settings.about;

import static com.dratelio.android.Backend.assertOpens;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dratelio.android.home.settings.WebUrlsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

  @Test
  public void showsNameAndVersionAndOpensThePages() {
    AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
    assertEquals("About Dratelio", activity.aboutText.getText().toString());
    assertEquals("v7.0.6", activity.versionText.getText().toString());

    // The terms and privacy rows both open WebUrlsActivity, each passing its own page address as
    // URL_TYPE_KEY.
    Intent terms = assertOpens(activity, activity.termsLayout, WebUrlsActivity.class);
    assertEquals("https://app.example/terms.html", terms.getStringExtra(WebUrlsActivity.URL_TYPE_KEY));
    Intent privacy = assertOpens(activity, activity.privacyPolicyLayout, WebUrlsActivity.class);
    assertEquals("https://app.example/privacy-policy.html", privacy.getStringExtra(WebUrlsActivity.URL_TYPE_KEY));
    assertOpens(activity, activity.aboutSettingsLayout, AboutAppActivity.class);
  }

  @Test
  public void aboutAppShowsTheBuild() {
    AboutAppActivity activity = Robolectric.setupActivity(AboutAppActivity.class);
    // The text is the version name, then the version code in parentheses, then the build type.
    assertEquals("v7.0.6 (140006) android_release", activity.versionText.getText().toString());
  }
}
