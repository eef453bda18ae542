/*
 * Robolectric tests for the nearby-users grid on the home screen, run against the test backend.
 * Each instance places its users around its own random spot, builds them with user, logs in as me
 * and opens the home activity, whose frame_layout holds the fragment. The tests check who is
 * listed and how cells show, empty, error and lost-session states, the spotlight strip, the filter
 * sheet, location permission handling, and how native ads are mixed into the list.
 */
package app.location;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.Backend;
import com.dratelio.android.Geo;
import com.dratelio.android.R;
import com.dratelio.android.auth.WelcomeActivity;
import com.dratelio.android.home.HomeActivity;
import com.dratelio.android.home.connections.FeatureActivationActivity;
import com.dratelio.android.home.nearby.ManualLocationActivity;
import com.dratelio.android.home.profile.UserProfileActivity;
import com.dratelio.android.modules.rangeBarView.RangeSeekBar;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import app.model.AppUser;

@RunWith(RobolectricTestRunner.class)
public class NearbyUsersFragmentTest {

  /**
   * Seeded from a random UUID, so each test instance gets its own spot and its own uid values.
   */
  private final Random random = new Random(UUID.randomUUID().getLeastSignificantBits());
  /**
   * Latitude stays in -60 to 60 and longitude in -170 to 170. This keeps a user 80 km north well
   * clear of the poles and the 180-degree line.
   */
  private final double lat = random.nextDouble() * 120 - 60, lng = random.nextDouble() * 340 - 170;
  private ParseFile photo;
  private AppUser me;
  private HomeActivity home;

  /** A user km north of this test's spot whom Nearby shows, but for the given fields (null removes one). */
  private AppUser user(String name, double km, Object... fields) throws ParseException {
    AppUser u = Backend.signUp(name);
    // One one-byte photo file is saved on first use and shared by every later user in the
    // instance.
    if (photo == null) {
      photo = new ParseFile("p.jpg", new byte[] {1});
      photo.save();
    }
    // km north is turned into degrees of latitude as km * 180 / π / 6371, using 6371 as the
    // Earth's radius in km. For example, 5 km adds about 0.045 degrees.
    List<Object> all = new ArrayList<>(asList("first_name", name, "uid", random.nextInt(1 << 30), "gender", "female",
        "age", 30, "birthday", new Date(0), "photos", asList(photo), "lastOnline", new Date(), "hasGeopoint", true,
        "geopoint", new ParseGeoPoint(lat + km * 180 / Math.PI / 6371, lng), "distanceFilter", 50, "prefGender", "female",
        "prefMinAge", 20, "prefMaxAge", 40));
    all.addAll(asList(fields));
    for (int i = 0; i < all.size(); i += 2) {
      if (all.get(i + 1) == null) {
        u.remove((String) all.get(i));
      } else {
        u.put((String) all.get(i), all.get(i + 1));
      }
    }
    u.save();
    return u;
  }

  private NearbyUsersFragment open() throws ParseException {
    // Makes me the current user before the home activity is set up, then returns the fragment from
    // frame_layout.
    ParseUser.logIn(me.getUsername(), "secret-" + me.getUsername());
    home = Robolectric.setupActivity(HomeActivity.class);
    return (NearbyUsersFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
  }

  /**
   * Reads me fresh from the server, so assertions see what the fragment saved rather than the
   * in-memory object. The checked exception is rethrown as an AssertionError so this can run
   * inside waitFor lambdas.
   */
  private AppUser saved() {
    try {
      return AppUser.createQuery().get(me.getObjectId());
    } catch (ParseException e) {
      throw new AssertionError(e);
    }
  }

  private static void loaded(NearbyUsersFragment f) {
    Backend.waitFor(() -> f.loadingLayout.getVisibility() == GONE);
  }

  private static List<String> names(List<?> users) {
    // Ad entries in the mixed list are rendered as "ad".
    return users.stream().map(u -> u instanceof AppUser ? ((AppUser) u).getFirstName() : "ad").collect(toList());
  }

  /**
   * Creates and binds a holder directly through the adapter, so a cell can be inspected without
   * laying out the grid.
   */
  private static View bind(RecyclerView list, RecyclerView.Adapter adapter, int position) {
    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
    adapter.bindViewHolder(holder, position);
    return holder.itemView;
  }

  private static List<Integer> shown(View item, int... ids) {
    return Arrays.stream(ids).mapToObj(id -> item.findViewById(id).getVisibility()).collect(toList());
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  @Test
  public void gridShowsWhoMatchesMyFilters() throws Exception {
    me = user("Me", 0);
    user("Near", 0.5);
    user("Mid", 5);
    user("Far", 30);
    user("Open", 6, "privacyShowDistance", true, "privacyShowOnlineStatus", true);
    user("Hidden", 2, "privacyAlmostInvisible", true);
    user("Blocker", 2, "blockedUsers", asList(me));
    user("Off", 2, "activationStatus", true);
    user("Old", 2, "age", 50);
    user("Man", 2, "gender", "male");
    user("Away", 80);
    user("NoPhoto", 2, "photos", null);
    NearbyUsersFragment f = open();
    loaded(f);
    // Only four of eleven others are listed. Each user left out differs from the defaults in one
    // field: Hidden, Blocker, Off, Old, Man and NoPhoto in the named field, and Away by being 80
    // km off against the 50 km distance filter. The expected order is the order the users were
    // created.
    assertEquals(asList("Near", "Mid", "Far", "Open"), names(f.users));
    assertEquals(VISIBLE, f.explanationLayout.getVisibility());
    // Near shows the badge but no distance, and Mid shows none of badge, distance or dot. While my
    // own privacy flags are off, Open's distance and dot stay hidden even though Open allows them.
    int badge = R.id.peopleNearby_personBadge, distance = R.id.peopleNearby_distance, dot = R.id.peopleNearby_personStatus;
    assertEquals(asList(VISIBLE, GONE), shown(bind(f.recyclerView, f.userAdapter, 0), badge, distance));
    assertEquals(asList(GONE, GONE, GONE), shown(bind(f.recyclerView, f.userAdapter, 1), badge, distance, dot));
    assertEquals(asList(GONE, GONE), shown(bind(f.recyclerView, f.userAdapter, 2), badge, distance));
    assertEquals(asList(GONE, GONE), shown(bind(f.recyclerView, f.userAdapter, 3), distance, dot));
    // Turning on my own two privacy flags makes Open's distance and dot visible, with 6 km shown
    // as "6.00 km". Mid, who did not opt in, stays hidden.
    f.user.setPrivacyShowDistance(true);
    f.user.setPrivacyShowOnlineStatus(true);
    assertEquals(asList(GONE, GONE), shown(bind(f.recyclerView, f.userAdapter, 1), distance, dot));
    View open = bind(f.recyclerView, f.userAdapter, 3);
    assertEquals(asList(VISIBLE, VISIBLE), shown(open, distance, dot));
    assertEquals("6.00 km", text(open, distance));

    // The explanation layout shown on the first load is gone after a second load.
    f.loadNearbyUsers(f.user);
    loaded(f);
    assertEquals(GONE, f.explanationLayout.getVisibility());
    // With prefStatus set to new, the same four come back in reverse order.
    f.user.put("prefStatus", "new");
    f.loadNearbyUsers(f.user);
    Backend.waitFor(() -> names(f.users).equals(asList("Open", "Far", "Mid", "Near")));
  }

  @Test
  public void emptyAndErrorStates() throws Exception {
    me = user("Alone", 0);
    NearbyUsersFragment f = open();
    loaded(f);
    assertEquals("No one nearby yet", f.titleText.getText().toString());
    // onUsersLoaded is called directly with no list. A CONNECTION_FAILED error gets the
    // no-internet title, while any other error puts its own message in briefText.
    f.onUsersLoaded(null, new ParseException(ParseException.CONNECTION_FAILED, "offline"));
    assertEquals("No internet connection", f.titleText.getText().toString());
    f.onUsersLoaded(null, new ParseException(ParseException.OTHER_CAUSE, "Boom"));
    assertEquals("Boom", f.briefText.getText().toString());

    // With the session deleted on the server, the next load ends with no current user and the
    // welcome screen started.
    ParseQuery.getQuery(ParseSession.class).getFirst().delete();
    f.loadNearbyUsers(f.user);
    Backend.waitFor(() -> ParseUser.getCurrentUser() == null);
    assertEquals(WelcomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void spotlightShowsMeThenBoostedUsers() throws Exception {
    me = user("Me", 0);
    // Star's boost ends 86,400,000 ms, one day, from now. Past's boost ended at time zero, so only
    // Star joins me in the strip.
    AppUser star = user("Star", 2, "getMoreVisits", new Date(System.currentTimeMillis() + 86_400_000L));
    user("Past", 2, "getMoreVisits", new Date(0));
    NearbyUsersFragment f = open();
    Backend.waitFor(() -> f.spotlightUsers.size() > 1);
    assertEquals(asList("Me", "Star"), names(f.spotlightUsers));
    RecyclerView strip = home.findViewById(R.id.spotlight_rv);
    // My own first cell opens feature activation for GET_MORE_VISITS, and Star's cell opens Star's
    // profile.
    assertEquals("GET_MORE_VISITS", Backend.assertOpens(home, bind(strip, f.spotlightAdapter, 0), FeatureActivationActivity.class)
        .getStringExtra(FeatureActivationActivity.FEATURE_TYPE_KEY));
    assertEquals(star.getObjectId(), Backend.assertOpens(home, bind(strip, f.spotlightAdapter, 1), UserProfileActivity.class)
        .getStringExtra(UserProfileActivity.USER_ID));
  }

  @Test
  public void filterSavesAndReloads() throws Exception {
    me = user("Me", 0);
    NearbyUsersFragment f = open();
    loaded(f);
    home.rightIcon.performClick();
    View sheet = f.filterDialog.getWindow().getDecorView();
    // The sheet opens on my saved defaults: female, all statuses, ages 20 - 40 and 50 km.
    assertTrue(((RadioButton) sheet.findViewById(R.id.radio_female)).isChecked() && ((RadioButton) sheet.findViewById(R.id.radio_filter_all)).isChecked());
    assertEquals(asList("20 - 40", "Distance: up to 50 km"), asList(text(sheet, R.id.rangeBarLabel), text(sheet, R.id.rangeBarDistanceLabel)));
    sheet.findViewById(R.id.radio_male).performClick();
    sheet.findViewById(R.id.radio_filter_online).performClick();
    ((RangeSeekBar) sheet.findViewById(R.id.rangeBar)).setProgress(25, 35);
    ((RangeSeekBar) sheet.findViewById(R.id.rangeBar_distance)).setValue(30);
    assertEquals("25 - 35", text(sheet, R.id.rangeBarLabel));
    // Confirm closes the sheet. The wait is on distanceFilter reaching 30, and the other three
    // choices are read from one fetch after it.
    sheet.findViewById(R.id.filter_confirm).performClick();
    assertFalse(f.filterDialog.isShowing());
    Backend.waitFor(() -> saved().getDistanceFilter() == 30);
    AppUser saved = saved();
    assertEquals(asList("male", "online", 25, 35), asList(saved.getPrefGender(), saved.getString("prefStatus"), saved.getPrefMinAge(), saved.getPrefMaxAge()));
    assertEquals("4", home.toolbarCount.getText().toString());

    // The fragment is looked up again from frame_layout before the next taps, rather than reusing
    // the earlier reference.
    f = (NearbyUsersFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    home.rightIcon.performClick();
    // Decline closes the sheet. Tapping the location input opens manual location and also closes
    // it.
    f.filterDialog.findViewById(R.id.filter_decline).performClick();
    assertFalse(f.filterDialog.isShowing());
    home.rightIcon.performClick();
    Backend.assertOpens(home, f.filterDialog.findViewById(R.id.locationInput), ManualLocationActivity.class);
    assertFalse(f.filterDialog.isShowing());
  }

  @Test
  public void deviceLocationPlacesMeOnceAllowed() throws Exception {
    // me has no geopoint, so the fragment shows Location not found and asks for the location
    // permission.
    me = user("Me", 0, "geopoint", null, "hasGeopoint", false);
    user("Around", 1);
    NearbyUsersFragment f = open();
    assertEquals("Location not found", f.titleText.getText().toString());
    ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
    // With both entries denied, the title switches to the permission message and a toast explains
    // why.
    home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
    assertEquals("Location permission needed", f.titleText.getText().toString());
    assertEquals("This needs your permission to work.", ShadowToast.getTextOfLatestToast());

    // Once the device has a position and prefLocationType is set, a reload saves my geopoint at
    // the device's spot. Around, 1 km north of that spot, is then listed.
    Geo.deviceAt(lat, lng);
    f.user.setPrefLocationType(true);
    f.loadNearbyUsers(f.user);
    Backend.waitFor(() -> names(f.users).equals(asList("Around")));
    assertEquals(lat, saved().getGeopoint().getLatitude(), 1e-9);
  }

  @Test
  public void firstStartAsksForLocationOnceAndLoadsAroundTheDevice() throws Exception {
    me = user("Me", 0, "geopoint", null, "hasGeopoint", false, "prefLocationType", true);
    user("Around", 1);
    ParseUser.logIn(me.getUsername(), "secret-" + me.getUsername());
    // The lifecycle is driven in steps so the request made during create and start can be told
    // apart from any later one made during resume.
    ActivityController<HomeActivity> start = Robolectric.buildActivity(HomeActivity.class).create().start();
    home = start.get();
    ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
    start.postCreate(null).resume().visible();
    ShadowActivity.PermissionsRequest last = shadowOf(home).getLastRequestedPermission();
    if (last != asked) { // Android answers a request made while one is with it at once, with no results
      home.onRequestPermissionsResult(last.requestCode, last.requestedPermissions, new int[0]);
    }
    NearbyUsersFragment f = (NearbyUsersFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    assertEquals("Location not found", f.titleText.getText().toString());

    Geo.deviceAt(lat, lng);
    // Granting that first, still pending request loads users around the device and stores my
    // geopoint.
    home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
    Backend.waitFor(() -> names(f.users).equals(asList("Around")));
    assertEquals(lat, saved().getGeopoint().getLatitude(), 1e-9);
  }

  @Test
  public void adsFollowEverySixUsersUnlessPremium() throws Exception {
    // With lifetime premium, no ad loader is created and the list is just the twelve users.
    me = user("Me", 0, "premium_lifetime", true);
    for (int i = 0; i < 12; i++) {
      user("U" + i, 1);
    }
    // Two ads are queued for the fake loader.
    AdLoader.supplyForTest("Ad one", "First", "Open");
    AdLoader.supplyForTest("Ad two", "Second", "Open");
    NearbyUsersFragment f = open();
    loaded(f);
    assertEquals(12, f.users.size());
    assertNull(f.adLoader);

    f.user.setPremiumLifetime(false);
    f.loadNearbyUsers(f.user);
    // Without premium, twelve users become 14 entries, with an ad after each six users: users at 0
    // to 5, an ad at 6, users at 7 to 12, an ad at 13.
    Backend.waitFor(() -> f.users.size() == 14);
    assertTrue(f.users.get(6) instanceof UnifiedNativeAd && f.users.get(13) instanceof UnifiedNativeAd);
    assertEquals("Ad one", text(bind(f.recyclerView, f.userAdapter, 6), R.id.ad_headline));

    // With no ads left queued, a reload finishes with just the twelve users.
    f.loadNearbyUsers(f.user);
    loaded(f);
    Backend.waitFor(() -> !f.adLoader.isLoading());
    assertEquals(12, f.users.size());

    // One ad for twelve users ends the list, and the grid is told of it.
    List<Integer> notified = new ArrayList<>();
    // Records the list size on each full change notice. The last recorded size must be 13, so the
    // notice came after the ad was added.
    f.userAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        notified.add(f.users.size());
      }
    });
    AdLoader.supplyForTest("Ad three", "Third", "Open");
    f.loadNearbyUsers(f.user);
    Backend.waitFor(() -> f.users.size() == 13);
    assertEquals(13, (int) notified.get(notified.size() - 1));
  }
}
