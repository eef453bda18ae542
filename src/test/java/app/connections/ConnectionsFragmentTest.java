/*
 * Robolectric tests for the connections tab of the home screen, run against the test backend with
 * real users and saved Connection rows. Each test opens the tab through the bottom navigation,
 * waits on the fragment's fields, then taps its filter rows and list items; show, names and row
 * are the helpers that drive and read those views. The tests cover ordering, filters and counters,
 * the premium gate on the likes row, empty and error states, live-query reloads across pause and
 * resume, and where each row leads.
 */
package app.connections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.Backend;
import com.dratelio.android.R;
import com.dratelio.android.home.HomeActivity;
import com.dratelio.android.home.connections.ChatActivity;
import com.dratelio.android.home.encounters.LikedYouActivity;
import com.dratelio.android.home.payments.PaymentsActivity;
import com.dratelio.android.home.popularity.PopularityActivity;
import com.dratelio.android.home.profile.UserProfileActivity;
import com.parse.ParseException;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.stream.Collectors;

import app.helpers.CounterStore;
import app.model.AppUser;
import app.model.Connection;
import app.model.Message;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsFragmentTest {

  /**
   * Kept in fields so a test can pause and resume the activity, and reach its navigation and icons
   * after openTab returns.
   */
  private ActivityController<HomeActivity> controller;
  private HomeActivity home;

  /**
   * Builds and fully sets up a fresh home activity and selects the connections item. It then waits
   * until frame_layout actually holds the fragment instead of assuming the swap has already
   * happened.
   */
  private ConnectionsFragment openTab() {
    controller = Robolectric.buildActivity(HomeActivity.class).setup();
    home = controller.get();
    home.navigation.setSelectedItemId(R.id.nav_connections);
    Backend.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ConnectionsFragment);
    return (ConnectionsFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
  }

  /**
   * With a messageType, the connection also gets a greeting message and is marked read only for
   * MATCHED, so a CHAT message stays unread. A null messageType leaves the message, message type
   * and read flag unset.
   */
  private static Connection link(AppUser from, AppUser to, String type, String messageType) throws ParseException {
    Connection connection = new Connection();
    connection.setFromUser(from);
    connection.setToUser(to);
    connection.setType(type);
    if (messageType != null) {
      Message message = new Message();
      message.setMessage("Hi from " + from.getString("name"));
      connection.setMessage(message);
      connection.setMessageType(messageType);
      connection.setRead(messageType.equals("MATCHED"));
    }
    connection.save();
    return connection;
  }

  /** Taps the row and waits for its list: the names shown, or the empty state's title. */
  private static String show(ConnectionsFragment f, View row) {
    // The loading layout turning GONE marks the end of the load the tap started. A visible list is
    // returned as names; anything else is returned as the title text, which is how empty and error
    // states are read as plain strings.
    row.performClick();
    Backend.waitFor(() -> f.loadingLayout.getVisibility() == View.GONE);
    return f.connectionsList.getVisibility() == View.VISIBLE ? names(f) : f.titleText.getText().toString();
  }

  private static String names(ConnectionsFragment f) {
    // Each item is rendered as the other user, seen from f.me, plus the connection type, joined by
    // comma and space. For example, Bob's message to me reads Bob MESSAGE.
    return f.items.stream().map(c -> c.getOtherUser(f.me).getName() + " " + c.getType()).collect(Collectors.joining(", "));
  }

  /** Ann messages me, I favorite Bob, Cy favorites and visits me, I visit Ann, Bob and I matched. */
  private ConnectionsFragment tabWithRows() throws ParseException {
    AppUser ann = Backend.signUp("Ann"), bob = Backend.signUp("Bob"), cy = Backend.signUp("Cy"), me = Backend.signUp("Me");
    link(ann, me, "MESSAGE", "CHAT");
    link(me, bob, "FAVORITE", null);
    link(cy, me, "FAVORITE", null);
    link(cy, me, "VISITOR", null);
    link(me, ann, "VISITOR", null);
    link(bob, me, "MESSAGE", "MATCHED");
    ConnectionsFragment f = openTab();
    // Six links produce five rows, because my visit to Ann is not listed. Bob's matched message is
    // also the single spotlight item.
    Backend.waitFor(() -> f.items.size() == 5 && f.spotlightItems.size() == 1 && "2".equals(f.counterText.getText().toString()));
    return f;
  }

  @Test
  public void listsFiltersCountsAndLikes() throws ParseException {
    ConnectionsFragment f = tabWithRows();
    // Rows come newest first: Bob's message was saved last and leads, Cy's visit and favorite
    // follow, then my favorite of Bob, and Ann's chat, saved first, comes last.
    assertEquals("Bob MESSAGE, Cy VISITOR, Cy FAVORITE, Bob FAVORITE, Ann MESSAGE", names(f));
    // Exactly one chat and one favorite are counted. The counts appear both on the filter rows and
    // in CounterStore.
    assertEquals("1 1", f.chatsCounterText.getText() + " " + f.favoritesCounterText.getText());
    assertEquals(1, new CounterStore(home).getChatCounter());
    assertEquals(1, new CounterStore(home).getFavoriteCounter());
    assertEquals(View.VISIBLE, f.lineView.getVisibility());
    // The chats filter keeps only Ann's CHAT message and drops Bob's MATCHED one. The counter then
    // reads 1.
    assertEquals("Ann MESSAGE", show(f, f.chatsLayout));
    assertEquals("1", f.counterText.getText().toString());
    assertEquals("Chats", f.connectionTypeText.getText().toString());
    assertEquals("Ann MESSAGE", show(f, f.onlineLayout));
    assertEquals("Cy VISITOR", show(f, f.visitsLayout));
    assertEquals("Cy FAVORITE, Bob FAVORITE", show(f, f.favoritesLayout));
    // Collapsing the expansion layout shows the clear header. Tapping it brings back all five
    // rows, with counter 2 and the All connections title.
    f.expansionLayout.setExpanded(false);
    assertEquals(View.VISIBLE, f.clearHeader.getVisibility());
    assertEquals(5, show(f, f.clearHeader).split(", ").length);
    assertEquals("2", f.counterText.getText().toString());
    assertEquals("All connections", f.connectionTypeText.getText().toString());

    // Without premium, the likes row opens payments with these two extras. Once premium_lifetime
    // is set on the in-memory current user, the same row opens the liked-you screen instead.
    Intent pay = Backend.assertOpens(home, f.likesLayout, PaymentsActivity.class);
    assertEquals("DATOO_PREMIUM DATOO_PREMIUM_LIKED", pay.getStringExtra("PAYMENT_TYPE") + " " + pay.getStringExtra("PREMIUM_TYPE"));
    ((AppUser) ParseUser.getCurrentUser()).setPremiumLifetime(true);
    Backend.assertOpens(home, f.likesLayout, LikedYouActivity.class);
    Backend.assertOpens(home, home.leftIcon, PopularityActivity.class);

    // Leaving the tab and coming back, then draining the main looper, lets the badge on the
    // connections item settle. It should equal the counter value 2.
    home.navigation.setSelectedItemId(R.id.nav_profile);
    home.navigation.setSelectedItemId(R.id.nav_connections);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, home.navigation.getBadge(R.id.nav_connections).getNumber());
  }

  @Test
  public void emptyAndErrorStates() throws Exception {
    Backend.signUp("Lonely");
    ConnectionsFragment f = openTab();
    // A user with no links first sees the general empty title, then each filter shows its own
    // empty title.
    Backend.waitFor(() -> "No connections yet".equals(f.titleText.getText().toString()));
    assertEquals("No chats yet", show(f, f.chatsLayout));
    assertEquals("No chats yet", show(f, f.onlineLayout));
    assertEquals("No visits yet", show(f, f.visitsLayout));
    assertEquals("No favorites yet", show(f, f.favoritesLayout));
    // Deletes the current session on the server, so every later load fails. show then returns the
    // session error as the title, and briefText carries the generic retry text; clearFavorites is
    // run through the same loop.
    ParseSession.getCurrentSessionInBackground().onSuccess(t -> { t.getResult().delete(); return null; }).waitForCompletion();
    for (View row : new View[] {f.chatsLayout, f.onlineLayout, f.visitsLayout, f.favoritesLayout, f.clearFavorites}) {
      assertEquals("Invalid session token", show(f, row));
      assertEquals("An error occurred, please try again", f.briefText.getText().toString());
    }
    // A list that lands after the tab was left is dropped.
    f.favoritesLayout.performClick();
    home.navigation.setSelectedItemId(R.id.nav_profile);
    shadowOf(Looper.getMainLooper()).idle();
    // Waits past the load the tap started, so its result arrives after the fragment has been
    // replaced. The test passes as long as nothing fails when it lands.
    letTimePass(1500);
  }

  @Test
  public void reloadsOnLiveEvents() throws ParseException {
    AppUser ann = Backend.signUp("Ann"), me = Backend.signUp("Me");
    ConnectionsFragment f = openTab();
    Backend.waitFor(() -> "No connections yet".equals(f.titleText.getText().toString()));
    // Gives the subscription time to be in place first, so the event from the next saved link
    // reaches the tab.
    waitForSubscription();
    Connection visit = link(ann, me, "VISITOR", null);
    Backend.waitFor(() -> f.connectionsList.getVisibility() == View.VISIBLE && names(f).equals("Ann VISITOR"));
    link(ann, me, "FAVORITE", null);
    Backend.waitFor(() -> names(f).equals("Ann FAVORITE, Ann VISITOR"));
    // Marking the visit read moves Ann VISITOR ahead of Ann FAVORITE, so an update to an existing
    // row also reloads the list, not only a new row.
    visit.setRead(true);
    visit.save();
    Backend.waitFor(() -> names(f).equals("Ann VISITOR, Ann FAVORITE"));

    // The Chats list takes a new chat; a paused tab ends its subscription and a resumed one listens again.
    assertEquals("No chats yet", show(f, f.chatsLayout));
    link(ann, me, "MESSAGE", "CHAT");
    Backend.waitFor(() -> names(f).equals("Ann MESSAGE"));
    // On pause, the fragment's subscription field becomes null. After resume, the wait lets the
    // new subscription reach the server before the second chat, which must then appear beside the
    // first.
    controller.pause();
    Backend.waitFor(() -> f.subscription == null);
    controller.resume();
    waitForSubscription();
    link(ann, me, "MESSAGE", "CHAT");
    Backend.waitFor(() -> names(f).equals("Ann MESSAGE, Ann MESSAGE"));
  }

  /** Gives the live query's subscription time to reach the server. */
  private static void waitForSubscription() {
    letTimePass(2000);
  }

  /**
   * Uses Backend.waitFor itself as the delay, polling until the wall clock passes now plus millis.
   */
  private static void letTimePass(long millis) {
    long until = System.currentTimeMillis() + millis;
    Backend.waitFor(() -> System.currentTimeMillis() > until);
  }

  /**
   * Gives the list a fixed 480 by 2000 pixel size and lays it out, so view holders exist for
   * findViewHolderForAdapterPosition to return.
   */
  private static View row(RecyclerView list, int position) {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 2000);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void rowsOpenChatOrProfile() throws ParseException {
    ConnectionsFragment f = tabWithRows();
    // Row 0 is Bob's matched message and opens a chat carrying Bob's id. Rows 1 and 2 are Cy's
    // visit and favorite, and each opens Cy's profile. The spotlight's one item is Bob again and
    // opens the chat.
    String bob = f.items.get(0).getOtherUser(f.me).getObjectId(), cy = f.items.get(1).getOtherUser(f.me).getObjectId();
    assertEquals(bob, Backend.assertOpens(home, row(f.connectionsList, 0), ChatActivity.class).getStringExtra(ChatActivity.USER_ID));
    assertEquals(cy, Backend.assertOpens(home, row(f.connectionsList, 1), UserProfileActivity.class).getStringExtra(UserProfileActivity.USER_ID));
    assertEquals(cy, Backend.assertOpens(home, row(f.connectionsList, 2), UserProfileActivity.class).getStringExtra(UserProfileActivity.USER_ID));
    RecyclerView spotlight = f.getView().findViewById(R.id.spotlight_rv);
    assertEquals(bob, Backend.assertOpens(home, row(spotlight, 0), ChatActivity.class).getStringExtra(ChatActivity.USER_ID));
  }
}
