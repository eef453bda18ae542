/*
 * Presents the settings menu and routes each row tap to its own screen. onCreate binds the views
 * and sets up the toolbar and status bar. When a user is signed in, it fills in the account email
 * and enables or greys out the blocked-users row, depending on whether that user's blocked list
 * has entries. Click listeners are then attached to all six rows. Each handler opens one activity
 * through UiUtils, and the help center handler passes a page URL as the WebUrlsActivity extra.
 */
package com.dratelio.android.home.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseUser;
import com.dratelio.android.R;
import com.dratelio.android.home.settings.about.AboutActivity;
import com.dratelio.android.home.settings.account.AccountActivity;
import com.dratelio.android.home.settings.accountPreferences.AccountPreferencesActivity;
import com.dratelio.android.home.settings.basicInfo.BasicInfoActivity;

import app.util.AppHelper;
import app.util.UiUtils;
import app.model.AppUser;

import java.util.Objects;

/**
 * Displays the various settings options and provides navigation to the selected page
 */
public class SettingsActivity extends AppCompatActivity {

  public Toolbar toolbar;

  /**
   * Six tappable rows; onCreate binds each one and gives it a matching handler from the bottom of
   * the class.
   */
  public LinearLayout basicInfoLayout, accountLayout, accountPreferencesLayout,
      helpCenterLayout, aboutLayout, blockedUsersLayout;

  public TextView accountEmailText, blockedUsersText;

  public AppUser currentUser;

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    this.toolbar = findViewById(R.id.toolbar);
    this.accountEmailText = findViewById(R.id.account_email);
    this.basicInfoLayout = findViewById(R.id.basic_info);
    this.accountLayout = findViewById(R.id.account);
    this.accountPreferencesLayout = findViewById(R.id.account_preference);
    this.helpCenterLayout = findViewById(R.id.help_center);
    this.aboutLayout = findViewById(R.id.about);
    this.blockedUsersLayout = findViewById(R.id.blocked_users);
    this.blockedUsersText = findViewById(R.id.blocked_users_text);

    setSupportActionBar(toolbar);
    Objects.requireNonNull(getSupportActionBar()).setTitle(
        getString(R.string.Settings));

    getSupportActionBar().setElevation(4.0F);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    AppHelper.setStatusBarColor(this, R.color.white);
    AppHelper.setLightStatusBar(this);

    // Null when nobody is signed in; the email text and blocked-users row then keep whatever state
    // the layout gives them.
    this.currentUser = (AppUser) ParseUser.getCurrentUser();

    if (this.currentUser != null) {
      // Set email text if user has one, otherwise hide it
      if (this.currentUser.getEmail() != null && !this.currentUser.getEmail().isEmpty()) {
        this.accountEmailText.setText(currentUser.getEmail());
      } else {
        this.accountEmailText.setVisibility(View.GONE);
      }

      // If user has blocked others, show text in black and make it clickable to go to Blocked Users
      if (this.currentUser.getBlockedUsers() != null && this.currentUser.getBlockedUsers().size() > 0) {
        blockedUsersLayout.setEnabled(true);
        blockedUsersText.setTextColor(getResources().getColor(R.color.black));
      } else {
        // If user hasn't blocked anyone, show text in gray and disable onClick behavior
        blockedUsersLayout.setEnabled(false);
        blockedUsersText.setTextColor(getResources().getColor(R.color.gray_24));
      }
    }

    this.basicInfoLayout.setOnClickListener(this::onBasicInfoClick);
    this.accountLayout.setOnClickListener(this::onAccountClick);
    this.accountPreferencesLayout.setOnClickListener(this::onAccountPreferencesClick);
    this.helpCenterLayout.setOnClickListener(this::onHelpCenterClick);
    this.aboutLayout.setOnClickListener(this::onAboutClick);
    // Listeners are attached after the signed-in checks, whether or not a user is present.
    this.blockedUsersLayout.setOnClickListener(this::onBlockedUsersClick);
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

  /**
   * Each handler ignores the clicked view and only starts one activity.
   */
  public void onBasicInfoClick(View view) {
    UiUtils.openActivity(this, BasicInfoActivity.class);
  }
  public void onAccountClick(View view) {
    UiUtils.openActivity(this, AccountActivity.class);
  }
  public void onAccountPreferencesClick(View view) {
    UiUtils.openActivity(this, AccountPreferencesActivity.class);
  }
  public void onHelpCenterClick(View view) {
    // The URL passed as the extra must exactly match a case in WebUrlsActivity's switch for that
    // screen to get the help center title.
    UiUtils.openActivityWithExtra(this,WebUrlsActivity.class, WebUrlsActivity.URL_TYPE_KEY,"https://app.example/help.html");
  }
  public void onAboutClick(View view) {
    UiUtils.openActivity(this, AboutActivity.class);
  }

  public void onBlockedUsersClick(View view) {
    // For a signed-in user with an empty blocked list, this row was disabled in onCreate, so taps
    // on it do not reach this handler.
    UiUtils.openActivity(this, BlockedUsersActivity.class);
  }
}
