/*
 * Declares the account settings screen with its title; it adds nothing to ToolbarActivity.
 */
package com.dratelio.android.home.settings.account;

import com.dratelio.android.R;

import app.ui.ToolbarActivity;

/**
 * The account settings screen.
 */
public class AccountActivity extends ToolbarActivity {

  public AccountActivity() {
    super(R.string.account);
  }
}
