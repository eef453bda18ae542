/*
 * Hosts the LocationFragment in the toolbar content and relays permission results and the outcome
 * of the location save. PermissionManager is pointed at this activity first, so requests made by
 * the fragment are asked from here. Their answers come back through onRequestPermissionsResult.
 * The fragment reports its save through onComplete, which shows either a success or an error
 * message.
 */
package com.dratelio.android.home.settings.accountPreferences;

import android.os.Bundle;

import com.dratelio.android.R;
import com.parse.ParseException;

import app.client.core.home.location.LocationFragment;
import app.ui.ToolbarActivity;
import app.util.UiUtils;
import lib.permissions.PermissionManager;

/**
 * The account preferences settings screen: the device-location switch.
 */
public class AccountPreferencesActivity extends ToolbarActivity implements LocationFragment.ErrorListener {

  public AccountPreferencesActivity() {
    super(R.string.account_preferences);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PermissionManager.init(this);
    // After a recreation the fragment manager restores the fragment it already had, so adding it
    // again would make a second one.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.toolbar_content, new LocationFragment()).commit();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Without this forward, PermissionManager would never see the answer and its pending callback
    // would never run.
    PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onComplete(ParseException e) {
    UiUtils.showMessage(this, getString(e == null ? R.string.location_saved : R.string.error_ocurred), e != null);
  }
}
