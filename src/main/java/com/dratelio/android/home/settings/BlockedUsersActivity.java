/*
 * Shows the signed-in user's blocked users in a vertical list. onCreate sets up the toolbar and
 * status bar and builds an empty list that the adapter is created from. It then copies the current
 * user's blocked users into that same list and notifies the adapter. Back and Up both end the
 * activity through finish().
 */
package com.dratelio.android.home.settings;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseUser;
import com.dratelio.android.R;

import app.util.AppHelper;
import app.ui.adapters.BlockedUsersAdapter;
import app.model.AppUser;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Displays the list of users blocked by the current user
 */
public class BlockedUsersActivity extends AppCompatActivity {

  public Toolbar toolbar;

  public AppUser currentUser;

  /**
   * Filled in place after the adapter is built from it, followed by notifyDataSetChanged;
   * replacing the instance instead would leave the adapter holding the old empty list.
   */
  public ArrayList<AppUser> blockedUsers;

  public BlockedUsersAdapter adapter;

  public RecyclerView recyclerView;

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blocked_users);
    this.toolbar = findViewById(R.id.toolbar);
    // Cast to AppUser; null when no one is signed in, in which case the list below stays empty.
    this.currentUser = (AppUser) ParseUser.getCurrentUser();

    setSupportActionBar(toolbar);
    // requireNonNull throws if there is no action bar, so setSupportActionBar must run first.
    Objects.requireNonNull(getSupportActionBar()).setTitle(
        getString(R.string.blocked_users));

    getSupportActionBar().setElevation(4.0F);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    AppHelper.setStatusBarColor(this, R.color.white);
    AppHelper.setLightStatusBar(this);

    this.recyclerView = findViewById(R.id.rvBlockedUsers);

    this.blockedUsers = new ArrayList<>();
    this.adapter = new BlockedUsersAdapter(this, this.blockedUsers);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerView.setAdapter(adapter);
    recyclerView.setItemViewCacheSize(12);
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(true);
    recyclerView.setBackgroundResource(R.color.white);
    recyclerView.setBackgroundColor(Color.WHITE);
    recyclerView.setLayoutManager(layoutManager);

    // With no signed-in user or an empty blocked list, nothing is added and the adapter is not
    // notified, so the screen shows an empty list.
    if (this.currentUser != null) {
      if (this.currentUser.getBlockedUsers().size() > 0) {
        this.blockedUsers.addAll(this.currentUser.getBlockedUsers());
        this.adapter.notifyDataSetChanged();
      }
    }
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
