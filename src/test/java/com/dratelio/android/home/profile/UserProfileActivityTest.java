/*
 * Tests of the profile screen for another user and for oneself. Viewing someone else shows the
 * name with age and the photos, shows chat and report actions, and records exactly one VISITOR
 * Connection from viewer to owner even across repeat visits. Tapping a photo closes the screen.
 * The own profile hides the actions and records nothing.
 */
package com.dratelio.android.home.profile;

import static com.dratelio.android.Backend.assertOpens;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dratelio.android.Backend;
import com.dratelio.android.R;
import com.dratelio.android.home.connections.ChatActivity;
import com.parse.ParseFile;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.model.AppUser;
import app.model.Connection;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

  /**
   * IS_OWN selects the own-profile layout, and USER_ID names the profile to load.
   */
  private static UserProfileActivity open(AppUser user, boolean own) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
        .putExtra(UserProfileActivity.USER_ID, user.getObjectId()).putExtra(UserProfileActivity.IS_OWN, own);
    return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
  }

  @Test
  public void anotherUsersProfileRecordsMyVisit() throws Exception {
    AppUser other = Backend.signUp("Lena");
    // A birthday 30 years ago renders as "Lena, 30", and the one-byte photo gives the pager one
    // page.
    Calendar birthday = Calendar.getInstance();
    birthday.add(Calendar.YEAR, -30);
    other.put("birthday", birthday.getTime());
    ParseFile photo = new ParseFile("p.jpg", new byte[] {1});
    photo.save();
    other.add("photos", photo);
    other.save();
    AppUser me = Backend.signUp("Visitor");
    // This query counts my VISITOR Connections to Lena and is checked after each visit.
    ParseQuery<Connection> visits = Connection.createQuery().whereEqualTo("type", "VISITOR")
        .whereEqualTo("fromUser", me).whereEqualTo("toUser", other);

    UserProfileActivity profile = open(other, false);
    Backend.waitFor(() -> "Lena, 30".equals(profile.nameText.getText().toString()));
    assertEquals(1, profile.photosPager.getAdapter().getItemCount());
    assertEquals(View.VISIBLE, profile.findViewById(R.id.actions).getVisibility());
    // The chat action passes Lena's object id as ChatActivity.USER_ID.
    assertEquals(other.getObjectId(), assertOpens(profile, profile.findViewById(R.id.chat), ChatActivity.class)
        .getStringExtra(ChatActivity.USER_ID));
    assertOpens(profile, profile.findViewById(R.id.report_block), ReportBlockActivity.class);
    Backend.waitFor(() -> count(visits) == 1);

    // A second visit touches the first one; tapping a photo closes the screen.
    UserProfileActivity again = open(other, false);
    Backend.waitFor(() -> again.photosPager.getAdapter() != null);
    // The count must still be 1 after the second visit, and the user's data must be loaded before
    // the photo tap.
    Backend.waitFor(() -> count(visits) == 1 && again.user.isDataAvailable());
    // Measuring and laying out the pager makes its inner RecyclerView create the holder for page
    // 0; without this, findViewHolderForAdapterPosition returns null.
    again.photosPager.measure(0, 0);
    again.photosPager.layout(0, 0, 480, 800);
    ((androidx.recyclerview.widget.RecyclerView) again.photosPager.getChildAt(0))
        .findViewHolderForAdapterPosition(0).itemView.performClick();
    assertEquals(true, again.isFinishing());
  }

  @Test
  public void myOwnProfileOffersNothingAndRecordsNothing() throws Exception {
    AppUser me = Backend.signUp("Self");
    UserProfileActivity profile = open(me, true);
    // No birthday is set, so the name shows without an age; the actions are hidden and no
    // Connection from me exists.
    Backend.waitFor(() -> "Self".equals(profile.nameText.getText().toString()));
    assertEquals(View.GONE, profile.findViewById(R.id.actions).getVisibility());
    assertEquals(0, Connection.createQuery().whereEqualTo("fromUser", me).count());
  }

  /**
   * Wraps the checked exception from count() so the query can be used inside the waitFor lambdas.
   */
  private static int count(ParseQuery<?> query) {
    try {
      return query.count();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
