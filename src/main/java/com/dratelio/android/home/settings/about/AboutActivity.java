/*
 * Shows the About screen with a heading, a version label and three tappable rows. onCreate sets up
 * the toolbar and status bar, builds the heading from two string resources and sets the version
 * from a literal. It then attaches click handlers to the rows. The terms and privacy rows open
 * WebUrlsActivity with a page URL as the extra, and the third row opens AboutAppActivity.
 */
package com.dratelio.android.home.settings.about;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.dratelio.android.R;
import com.dratelio.android.home.settings.WebUrlsActivity;

import app.util.AppHelper;
import app.util.UiUtils;

import java.util.Objects;

/**
 * Displays the Terms & Conditions, Privacy Policy and About pages and provides
 * navigation to them
 */
public class AboutActivity extends AppCompatActivity {

  public Toolbar toolbar;
  public TextView aboutText, versionText;

  /**
   * Each row is routed in onCreate to one of the handlers at the bottom of the class.
   */
  public LinearLayout termsLayout,
      privacyPolicyLayout, aboutSettingsLayout;

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting_about);

    this.toolbar = findViewById(R.id.toolbar);
    this.aboutText = findViewById(R.id.about_app);
    this.versionText = findViewById(R.id.app_version);
    this.termsLayout = findViewById(R.id.terms_and_conditions);
    this.privacyPolicyLayout = findViewById(R.id.privacy_policy);
    this.aboutSettingsLayout = findViewById(R.id.about_settings);

    setSupportActionBar(toolbar);

    Objects.requireNonNull(getSupportActionBar()).setTitle(
        getString(R.string.about_settings));

    getSupportActionBar().setElevation(4.0F);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    AppHelper.setStatusBarColor(this, R.color.white);
    AppHelper.setLightStatusBar(this);

    // Joins two strings with a space; for example "About" and "Dratelio" give "About Dratelio".
    this.aboutText.setText(String.format("%s %s",
        getString(R.string.about_settings),
        getString(R.string.app_name)));

    // The version is a literal, so this always shows "v7.0.6"; AboutAppActivity repeats the same
    // literal, so the two must be changed together.
    this.versionText.setText(String.format("v%s", "7.0.6"));

    this.termsLayout.setOnClickListener(this::onTermsClick);
    this.privacyPolicyLayout.setOnClickListener(this::onPrivacyPolicyClick);
    this.aboutSettingsLayout.setOnClickListener(this::onAboutAppClick);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  public void onTermsClick(View view) {
    // This URL and the privacy one below must exactly equal the cases in WebUrlsActivity's switch
    // for the toolbar title to be set.
    UiUtils.openActivityWithExtra(this,WebUrlsActivity.class, WebUrlsActivity.URL_TYPE_KEY,"https://app.example/terms.html");
  }

  public void onPrivacyPolicyClick(View view) {
    UiUtils.openActivityWithExtra(this,WebUrlsActivity.class,WebUrlsActivity.URL_TYPE_KEY, "https://app.example/privacy-policy.html");
  }

  public void onAboutAppClick(View view) {
    // Unlike the two page rows, this opens a native screen and passes no extra.
    UiUtils.openActivity(this, AboutAppActivity.class);
  }
}
