package com.dratelio.android.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.dratelio.android.R;
import com.dratelio.android.auth.WelcomeActivity;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Date;

import app.connections.ConnectionsFragment;
import app.live.LiveFragment;
import app.location.NearbyUsersFragment;
import app.model.AppUser;
import app.profile.ProfileFragment;
import app.util.UiUtils;
import home.HomeQueryCallback;
import lib.permissions.PermissionManager;

/**
 * The app's start: bottom tabs in {@code frame_layout} under a toolbar with a left and a right
 * icon that act on the shown tab.
 */
public class HomeActivity extends AppCompatActivity {

  public ImageView leftIcon, rightIcon;
  public TextView toolbarCount;
  public BottomNavigationView navigation;
  public String screen;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no signed-in user, Welcome replaces the task. Returning before setContentView keeps the
    // code below from looking for views that were never inflated.
    if (ParseUser.getCurrentUser() == null) {
      UiUtils.openActivityAsRoot(this, WelcomeActivity.class);
      finish();
      return;
    }
    setContentView(R.layout.activity_home);
    leftIcon = findViewById(R.id.toolbar_left_icon);
    rightIcon = findViewById(R.id.toolbar_right_icon);
    toolbarCount = findViewById(R.id.toolbar_count);
    navigation = findViewById(R.id.bottom_navigation);
    leftIcon.setOnClickListener(v -> onToolbarClick(true));
    rightIcon.setOnClickListener(v -> onToolbarClick(false));
    navigation.setOnItemSelectedListener(item -> showTab(item.getItemId()));
    // Selecting the first item fires the listener, so the first tab is shown and set up through
    // showTab.
    navigation.setSelectedItemId(navigation.getMenu().getItem(0).getItemId());
    // Fetches the signed-in user from the server in the background.
    AppUser.createQuery().getInBackground(ParseUser.getCurrentUser().getObjectId(), new HomeQueryCallback(this));
  }

  private boolean showTab(int itemId) {
    Fragment fragment;
    if (itemId == R.id.nav_nearby) {
      fragment = new NearbyUsersFragment();
      // Only Nearby sets the toolbar here; the other tabs leave it as it was.
      setToolbarIcons(UiUtils.getPopularityIcon(AppUser.loadCurrentUser()), R.drawable.ic_navigation_bar_filter, "NEAR_BY");
    } else if (itemId == R.id.nav_connections) {
      fragment = new ConnectionsFragment();
    } else if (itemId == R.id.nav_profile) {
      fragment = new ProfileFragment();
    } else if (itemId == R.id.nav_live) {
      fragment = new LiveFragment();
    } else {
      // Returning false leaves the item unselected.
      return false;
    }
    // Replace keeps a single tab fragment in frame_layout, which is where onToolbarClick looks for
    // it.
    getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
    return true;
  }

  private void onToolbarClick(boolean left) {
    // The toolbar acts on the tab fragment now shown; other fragments ignore the click.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    if (fragment instanceof ProfileFragment) {
      if (left) {
        ((ProfileFragment) fragment).openSettings(this);
      } else {
        ((ProfileFragment) fragment).openEditProfile(this);
      }
    } else if (fragment instanceof ConnectionsFragment) {
      ((ConnectionsFragment) fragment).openPopularity(this);
    } else if (fragment instanceof NearbyUsersFragment) {
      NearbyUsersFragment nearby = (NearbyUsersFragment) fragment;
      if (left) {
        nearby.openPopularity(this);
      } else {
        nearby.showFilterDialog(nearby.user, this);
      }
    }
  }

  /** The shown tab's toolbar: its left and right icons, no count. */
  public void setToolbarIcons(int leftRes, int rightRes, String screen) {
    this.screen = screen;
    leftIcon.setImageResource(leftRes);
    rightIcon.setImageResource(rightRes);
    toolbarCount.setVisibility(View.GONE);
  }

  /** The shown tab's action on the right, with a count when there is one. */
  public void setToolbarAction(int count, int iconRes, String screen) {
    this.screen = screen;
    rightIcon.setImageResource(iconRes);
    toolbarCount.setText(String.valueOf(count));
    // A count of zero or less hides the badge text.
    toolbarCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
  }

  /** The Connections tab's badge, and its toolbar: my popularity on the left, a count on the right. */
  public void updateNotificationBadge(int count, int toolbarCount, String screen) {
    BadgeDrawable badge = navigation.getOrCreateBadge(R.id.nav_connections);
    badge.setNumber(count);
    badge.setVisible(count > 0);
    // Uses the cached current user, not a fresh fetch.
    leftIcon.setImageResource(UiUtils.getPopularityIcon((AppUser) ParseUser.getCurrentUser()));
    // ID_NULL is 0, which clears the right icon.
    setToolbarAction(toolbarCount, ResourcesCompat.ID_NULL, screen);
  }

  /** A signed-out session goes back to Welcome; otherwise the user is stamped online. */
  public void onUserLoaded(AppUser user, ParseException e) {
    if (e != null) {
      // Only an invalid session signs out; any other error leaves the user here without the online
      // stamp.
      if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
        ParseUser.logOut();
        UiUtils.openActivityAsRoot(this, WelcomeActivity.class);
        finish();
      }
      return;
    }
    // Stamped only after the server fetch succeeded.
    user.put("lastOnline", new Date());
    user.saveInBackground();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands the result to PermissionManager, which keeps the pending requests.
    PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
