/*
 * Shows a user's profile from the object id in the intent. The user is fetched in the background,
 * then the photos fill the pager and the name, with the age when a birthday is stored, fills the
 * text. For another user's profile, the chat and report/block actions are shown and a visit is
 * recorded once the fetch succeeds. On your own profile both are skipped.
 */
package com.dratelio.android.home.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.dratelio.android.R;
import com.dratelio.android.home.connections.ChatActivity;
import com.parse.ParseObject;

import app.model.AppUser;
import app.model.Connection;
import app.ui.adapters.PhotoSliderAdapter;
import app.util.UiUtils;

/**
 * A user's profile: photos full screen (a tap closes it), name and age; another user's profile
 * records my visit and offers chat and report/block.
 */
public class UserProfileActivity extends AppCompatActivity {

  public static final String USER_ID = "USER_ID";
  public static final String IS_OWN = "IS_OWN";

  public AppUser user;
  public ViewPager2 photosPager;
  public TextView nameText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_profile);
    photosPager = findViewById(R.id.photos_pager);
    nameText = findViewById(R.id.name_age);
    // Defaults to false, so a missing extra treats the profile as someone else's.
    boolean own = getIntent().getBooleanExtra(IS_OWN, false);
    String userId = getIntent().getStringExtra(USER_ID);
    // This only makes a reference by id; its fields are empty until the fetch below completes.
    user = ParseObject.createWithoutData(AppUser.class, userId);
    findViewById(R.id.actions).setVisibility(own ? View.GONE : View.VISIBLE);
    findViewById(R.id.chat).setOnClickListener(v -> startActivity(
        new Intent(this, ChatActivity.class).putExtra(ChatActivity.USER_ID, userId)));
    findViewById(R.id.report_block).setOnClickListener(v -> startActivity(
        new Intent(this, ReportBlockActivity.class).putExtra(ReportBlockActivity.USER_ID, userId)));
    user.fetchInBackground((fetched, e) -> {
      if (e != null) {
        UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
        return;
      }
      photosPager.setAdapter(new PhotoSliderAdapter(this, user.getPhotos()));
      // Example: a name with a birthday gives the name_age text filled with the name and the
      // computed age; without a birthday only the name is shown.
      nameText.setText(user.getBirthday() == null ? user.getName()
          : getString(R.string.name_age, user.getName(), UiUtils.getAge(user.getBirthday())));
      if (!own) {
        recordVisit();
      }
    });
  }

  /** My VISITOR connection to the user: the earlier one is touched, else one is made. */
  private void recordVisit() {
    AppUser me = AppUser.loadCurrentUser();
    Connection.createQuery().whereEqualTo("type", "VISITOR").whereEqualTo("fromUser", me)
        .whereEqualTo("toUser", user).getFirstInBackground((visit, e) -> {
          // When no earlier VISITOR connection exists the query yields null, and a new one is
          // built; the query error itself is not checked.
          if (visit == null) {
            visit = new Connection();
            visit.setFromUser(me);
            visit.setToUser(user);
            visit.setType("VISITOR");
          }
          // Each visit sets read to false, so an existing connection is saved again as unread.
          visit.setRead(false);
          visit.saveInBackground();
        });
  }
}
