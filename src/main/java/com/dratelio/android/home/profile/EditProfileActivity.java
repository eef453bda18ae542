/*
 * Declares the edit-profile screen with its title; it adds nothing to ToolbarActivity.
 */
package com.dratelio.android.home.profile;

import com.dratelio.android.R;

import app.ui.ToolbarActivity;

/**
 * The edit-profile screen.
 */
public class EditProfileActivity extends ToolbarActivity {

  public EditProfileActivity() {
    super(R.string.edit_profile);
  }
}
