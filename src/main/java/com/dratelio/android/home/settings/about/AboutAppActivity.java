/*
 * Shows one version line under a toolbar titled with the about string; Back and Up both close the
 * activity with finish().
 */
package com.dratelio.android.home.settings.about;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.dratelio.android.R;

import app.util.AppHelper;

import java.util.Objects;

/**
 * Displays the version of the app
 */
public class AboutAppActivity extends AppCompatActivity {

  public Toolbar toolbar;

  public TextView versionText;

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about_app);

    this.toolbar = findViewById(R.id.toolbar);
    this.versionText = findViewById(R.id.version);

    setSupportActionBar(toolbar);

    Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.about_settings));

    getSupportActionBar().setElevation(4.0F);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    AppHelper.setStatusBarColor(this, R.color.white);
    AppHelper.setLightStatusBar(this);

    // Fills three literals in order, for example producing "v7.0.6 (140006) android_release"; the
    // version name must stay in step with the literal in AboutActivity.
    this.versionText.setText(String.format("v%s (%s) android_%s", "7.0.6",
        140006, "release"));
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
}
