package com.dratelio.android.home.settings.accountPreferences;

import com.dratelio.android.R;

import app.ui.ToolbarActivity;

/**
 * The account preferences settings screen.
 */
public class AccountPreferencesActivity extends ToolbarActivity {

  public AccountPreferencesActivity() {
    super(R.string.account_preferences);
  }
}
