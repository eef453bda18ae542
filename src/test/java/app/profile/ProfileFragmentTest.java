/*
 * Robolectric tests for the profile tab of the home screen, run against the test backend. Each
 * test prepares the signed-up user, opens a home activity and switches to the profile item, then
 * reads the tab's texts or taps its areas, checking which screen each opens and with which extras.
 * Email verification is followed through the backend's SentMail records and the link in the newest
 * one.
 */
package app.profile;

import static com.dratelio.android.Backend.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratelio.android.Backend;
import com.dratelio.android.R;
import com.dratelio.android.home.HomeActivity;
import com.dratelio.android.home.payments.PaymentsActivity;
import com.dratelio.android.home.popularity.PopularityActivity;
import com.dratelio.android.home.profile.EditProfileActivity;
import com.dratelio.android.home.profile.UserProfileActivity;
import com.dratelio.android.home.settings.SettingsActivity;
import com.dratelio.android.home.uploads.UploadsActivity;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;

import app.model.AppUser;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

  /**
   * Waits until frame_layout holds the profile fragment after the item is selected, then returns
   * it.
   */
  private static ProfileFragment profileTab(HomeActivity home) {
    home.navigation.setSelectedItemId(R.id.nav_profile);
    Backend.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ProfileFragment);
    return (ProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
  }

  /**
   * Appends count newly saved three-byte files to the photos array. The caller saves the user.
   */
  private static void photos(AppUser user, int count) throws Exception {
    for (int i = 0; i < count; i++) {
      ParseFile file = new ParseFile("p.jpg", new byte[] {1, 2, 3});
      file.save();
      user.add("photos", file);
    }
  }

  @Test
  public void showsTheProfileAndOpensItsScreens() throws Exception {
    AppUser me = Backend.signUp("Ana");
    // A birthday exactly 27 years before today makes the shown age 27. The name text is expected
    // with a leading space, as " Ana, 27".
    Calendar birthday = Calendar.getInstance();
    birthday.add(Calendar.YEAR, -27);
    me.put("birthday", birthday.getTime());
    me.put("credit", 7);
    me.put("popularity", 50);
    me.save();
    HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
    ProfileFragment tab = profileTab(home);

    // credit 7 fills subtitle1 and popularity 50 shows the medium label. With no photos, the tile
    // asks for photos, and an unverified email gets the verify banner.
    assertEquals("7", tab.subtitle1.getText().toString());
    assertEquals(home.getString(R.string.popularity_medium), tab.subtitle3.getText().toString());
    assertEquals(" Ana, 27", tab.nameView.getText().toString());
    assertEquals(home.getString(R.string.photos_needed), tab.title2.getText().toString());
    assertEquals(home.getString(R.string.verify_account), tab.bannerText.getText().toString());
    assertOpens(home, tab.clickableArea2, UploadsActivity.class);
    assertEquals("3X_POPULAR", assertOpens(home, tab.clickableArea1, PaymentsActivity.class).getStringExtra("PAYMENT_TYPE"));
    assertOpens(home, tab.clickableArea3, PopularityActivity.class);
    assertOpens(home, home.leftIcon, SettingsActivity.class);
    assertOpens(home, home.rightIcon, EditProfileActivity.class);
    assertTrue(assertOpens(home, tab.avatarView, UserProfileActivity.class).getBooleanExtra(UserProfileActivity.IS_OWN, false));
  }

  @Test
  public void photosTileFollowsPhotosAndPremium() throws Exception {
    AppUser me = Backend.signUp("Tiles");
    // With two photos, tile 2 offers more visits but still opens uploads. Once premium_lifetime is
    // saved, a new activity shows the premium title and the tile opens payments.
    photos(me, 2);
    me.save();
    ProfileFragment tab = profileTab(Robolectric.setupActivity(HomeActivity.class));
    assertEquals(tab.getString(R.string.get_more_visits), tab.title2.getText().toString());
    assertOpens(tab.getActivity(), tab.clickableArea2, UploadsActivity.class);

    me.put("premium_lifetime", true);
    me.save();
    tab = profileTab(Robolectric.setupActivity(HomeActivity.class));
    assertEquals(tab.getString(R.string.datoo_premium), tab.title2.getText().toString());
    assertEquals("DATOO_PREMIUM", assertOpens(tab.getActivity(), tab.clickableArea2, PaymentsActivity.class)
        .getStringExtra("PAYMENT_TYPE"));
  }

  @Test
  public void verifiesTheEmail() throws Exception {
    AppUser me = Backend.signUp("Verify");
    // Mails to my address, newest first. Sign-up sends one, and the banner tap sends a second.
    ParseQuery<ParseObject> mails = ParseQuery.getQuery("SentMail").whereEqualTo("to", me.getEmail())
        .orderByDescending("createdAt");
    Backend.waitFor(() -> count(mails) == 1);
    ProfileFragment tab = profileTab(Robolectric.setupActivity(HomeActivity.class));
    tab.bannerBackground.performClick();
    Backend.waitFor(() -> count(mails) == 2);
    Backend.waitFor(() -> tab.getString(R.string.email_verification_sent).equals(ShadowToast.getTextOfLatestToast()));

    // Following the mailed link verifies the account: the banner then says so.
    try (InputStream in = new URL(mails.getFirst().getString("link")).openStream()) {
      in.readAllBytes();
    }
    me.fetch();
    ProfileFragment verified = profileTab(Robolectric.setupActivity(HomeActivity.class));
    assertEquals(tab.getString(R.string.verified), verified.bannerText.getText().toString());
  }

  @Test
  public void verificationErrors() throws Exception {
    AppUser me = Backend.signUp("NoMail");
    // The empty email is set only in memory. The toast is checked with no wait, so it appears
    // straight from the tap.
    me.setEmail("");
    ProfileFragment tab = profileTab(Robolectric.setupActivity(HomeActivity.class));
    tab.bannerBackground.performClick();
    assertEquals(tab.getString(R.string.email_not_exist), ShadowToast.getTextOfLatestToast());

    me.setEmail(me.getUsername() + "@example.com");
    // With an address set again but the session deleted, the request fails and the generic error
    // toast appears.
    ParseQuery.getQuery(ParseSession.class).getFirst().delete();
    tab.bannerBackground.performClick();
    Backend.waitFor(() -> tab.getString(R.string.error_ocurred).equals(ShadowToast.getTextOfLatestToast()));
  }

  /**
   * Wraps the checked exception so count can be used inside waitFor lambdas.
   */
  private static int count(ParseQuery<?> query) {
    try {
      return query.count();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
