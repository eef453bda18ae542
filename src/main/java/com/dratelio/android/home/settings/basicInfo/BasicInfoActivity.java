/*
 * Declares the basic info settings screen with its title; it adds nothing to ToolbarActivity.
 */
package com.dratelio.android.home.settings.basicInfo;

import com.dratelio.android.R;

import app.ui.ToolbarActivity;

/**
 * The basic info settings screen.
 */
public class BasicInfoActivity extends ToolbarActivity {

  public BasicInfoActivity() {
    super(R.string.basic_info);
  }
}
