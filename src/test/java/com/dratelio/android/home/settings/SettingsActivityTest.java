/*
 * Tests of the settings screen: the account email and the title, the blocked-users row as it looks
 * with and without blocked users, and the screen each row opens. The help row passes the help page
 * address to WebUrlsActivity. Another test checks that an empty or removed email hides the email
 * text. The last test opens the blocked list from the row and checks its single entry.
 */
package com.dratelio.android.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dratelio.android.Backend.assertOpens;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.Backend;
import com.dratelio.android.R;
import com.dratelio.android.home.settings.about.AboutActivity;
import com.dratelio.android.home.settings.account.AccountActivity;
import com.dratelio.android.home.settings.accountPreferences.AccountPreferencesActivity;
import com.dratelio.android.home.settings.basicInfo.BasicInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.model.AppUser;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  @Test
  public void showsEmailAndOpensEachScreen() throws Exception {
    AppUser me = Backend.signUp("Settings");
    SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

    // The email row shows the signed-up user's email, and the action bar title is "Settings".
    assertEquals(me.getEmail(), activity.accountEmailText.getText().toString());
    assertEquals("Settings", activity.getSupportActionBar().getTitle());
    // Nobody blocked: the row is grey and does nothing.
    assertFalse(activity.blockedUsersLayout.isEnabled());
    assertEquals(ContextCompat.getColor(activity, R.color.gray_24), activity.blockedUsersText.getCurrentTextColor());

    assertOpens(activity, activity.basicInfoLayout, BasicInfoActivity.class);
    assertOpens(activity, activity.accountLayout, AccountActivity.class);
    assertOpens(activity, activity.accountPreferencesLayout, AccountPreferencesActivity.class);
    assertOpens(activity, activity.aboutLayout, AboutActivity.class);
    // The help row opens WebUrlsActivity with the help page address as URL_TYPE_KEY.
    Intent help = assertOpens(activity, activity.helpCenterLayout, WebUrlsActivity.class);
    assertEquals("https://app.example/help.html", help.getStringExtra(WebUrlsActivity.URL_TYPE_KEY));
  }

  @Test
  public void hidesAnEmptyOrMissingEmail() throws Exception {
    AppUser me = Backend.signUp("NoMail");
    // An empty string hides the email text, and so does removing the email key entirely.
    me.setEmail("");
    SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
    assertEquals(View.GONE, activity.accountEmailText.getVisibility());
    me.remove("email");
    assertEquals(View.GONE, Robolectric.setupActivity(SettingsActivity.class).accountEmailText.getVisibility());
  }

  @Test
  public void blockedUsersRowOpensTheList() throws Exception {
    AppUser blocked = Backend.signUp("Blocked");
    AppUser me = Backend.signUp("Blocker");
    // One blocked user enables the row and draws its text in black instead of gray.
    me.put("blockedUsers", Collections.singletonList(blocked));
    me.save();

    SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
    assertTrue(settings.blockedUsersLayout.isEnabled());
    assertEquals(ContextCompat.getColor(settings, R.color.black), settings.blockedUsersText.getCurrentTextColor());
    Intent intent = assertOpens(settings, settings.blockedUsersLayout, BlockedUsersActivity.class);

    BlockedUsersActivity list = Robolectric.buildActivity(BlockedUsersActivity.class, intent).setup().get();
    RecyclerView recycler = list.recyclerView;
    // Measuring and laying out the RecyclerView gives the layout manager a view for position 0;
    // without it, findViewByPosition returns null.
    recycler.measure(0, 0);
    recycler.layout(0, 0, 480, 800);
    assertEquals(1, recycler.getAdapter().getItemCount());
    View row = recycler.getLayoutManager().findViewByPosition(0);
    assertEquals("Blocked", ((TextView) row.findViewById(R.id.name)).getText().toString());
  }
}
