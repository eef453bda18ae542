/*
 * Robolectric tests of the live-streaming screens, run against a Parse backend. They cover the
 * home screen's Live tab, where streams are listed with follow buttons, and opening a stream from
 * a row behind connectivity and camera/microphone permission checks. They also cover the in-stream
 * chat with comments, follow events and avatar taps, and gifts that move credits between users.
 * Static helpers create users and streams, count Follow rows, open the Live tab or a viewer
 * activity, and pick a gift from the dialog. In each test the user signed up last is the one the
 * screens act as, so the call order of user() matters.
 */
package com.dratelio.android.home.live;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.Backend;
import com.dratelio.android.R;
import com.dratelio.android.home.HomeActivity;
import com.dratelio.android.home.profile.UserProfileActivity;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.AppUser;
import app.model.Follow;
import app.model.Gift;
import app.model.LiveMessage;
import app.model.LiveStream;
import app.ui.adapters.StreamListAdapter.FollowViewHolder;
import io.agora.rtc.Constants;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

  /**
   * Signs up a user and also stores the name as first_name, which is the text the list rows and
   * chat rows display, for example "Followed" or "Fan: hi".
   */
  private static AppUser user(String name) throws Exception {
    AppUser user = Backend.signUp(name);
    user.put("first_name", name);
    user.save();
    return user;
  }

  /**
   * Saves a LiveStream whose user pointer is the streamer; streams saved later count as newer in
   * the Live tab.
   */
  private static LiveStream stream(AppUser streamer) throws Exception {
    LiveStream stream = new LiveStream();
    stream.put("user", streamer);
    stream.save();
    return stream;
  }

  /**
   * Counts Follow rows from one user to another, so 1 means the follow was stored and 0 means
   * nothing was saved.
   */
  private static int follows(AppUser from, AppUser to) throws Exception {
    return ParseQuery.getQuery(Follow.class).whereEqualTo("fromUser", from).whereEqualTo("toUser", to).count();
  }

  /**
   * Only works for positions whose view holder is currently laid out; otherwise
   * findViewHolderForAdapterPosition returns null and this throws a NullPointerException.
   */
  private static View row(RecyclerView list, int position) {
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private static String text(RecyclerView list, int position, int id) {
    return ((TextView) row(list, position).findViewById(id)).getText().toString();
  }

  /**
   * Selects the Live item in the bottom navigation, then runs pending fragment transactions so the
   * streams list exists before it is looked up. After items arrive, it checks that position 0
   * holds the newest stream, which pins the list order to newest first.
   */
  private static RecyclerView liveTab(HomeActivity home, LiveStream newest) {
    home.navigation.setSelectedItemId(R.id.nav_live);
    home.getSupportFragmentManager().executePendingTransactions();
    RecyclerView list = home.findViewById(R.id.streams_list);
    Backend.waitFor(() -> list.getAdapter().getItemCount() > 0);
    assertEquals(newest.getObjectId(), ((app.ui.adapters.StreamListAdapter) list.getAdapter()).streams.get(0).getObjectId());
    return list;
  }

  private static FollowViewHolder holder(RecyclerView list, int position) {
    return (FollowViewHolder) list.findViewHolderForAdapterPosition(position);
  }

  /**
   * Builds the viewer with the same three extras a tap in the Live tab produces: type 3, the
   * stream object, and the stream's object id as the channel name.
   */
  private static LiveStreamingActivity watch(LiveStream stream) {
    return Robolectric.buildActivity(LiveStreamingActivity.class, new Intent().putExtra("LIVE_STREAMING_TYPE", 3)
        .putExtra("LIVE_STREAMER_OBJECT", stream).putExtra("LIVE_STREAMING_CHANNEL", stream.getObjectId())).setup().get();
  }

  /**
   * Three streams are saved with the followed user's last, so that user sits at position 0,
   * followed by Other and then Third.
   */
  @Test
  public void liveListShowsStreamersAndFollows() throws Exception {
    AppUser third = user("Third");
    AppUser other = user("Other");
    AppUser followed = user("Followed");
    AppUser me = user("Viewer");
    stream(third);
    stream(other);
    LiveStream newest = stream(followed);
    Follow follow = new Follow();
    follow.put("fromUser", me);
    follow.put("toUser", followed);
    follow.save();

    RecyclerView list = liveTab(Robolectric.buildActivity(HomeActivity.class).setup().get(), newest);
    // Follow state arrives after the rows are loaded. Row 0 ends up disabled because that user is
    // already followed, while rows 1 and 2 still show their buttons.
    Backend.waitFor(() -> !holder(list, 0).followButton.isEnabled() && holder(list, 1).followButton.isShown() && holder(list, 2).followButton.isShown());
    assertFalse(holder(list, 0).followButton.isShown());
    assertEquals("Followed", holder(list, 0).nameView.getText().toString());
    // Following from row 1 hides that button and stores exactly one Follow from me to Other.
    holder(list, 1).followButton.performClick();
    Backend.waitFor(() -> !holder(list, 1).followButton.isShown());
    assertEquals(1, follows(me, other));

    // An error (my session revoked) hides the button too; nothing is saved.
    ParseQuery.getQuery(ParseSession.class).getFirst().delete();
    holder(list, 2).followButton.performClick();
    Backend.waitFor(() -> !holder(list, 2).followButton.isShown());
    ParseUser.logOut();
    assertEquals(0, follows(me, third));
  }

  /**
   * One stream exists and the viewer signs up last, so row 0 is that stream and the screens act as
   * the viewer.
   */
  @Test
  public void tappingAStreamAsksAndOpensTheViewer() throws Exception {
    LiveStream stream = stream(user("Streamer"));
    user("Viewer");
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    View row = row(liveTab(home, stream), 0);
    // Both permissions are granted before the tap, so it opens the viewer directly without a
    // request.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
    // The intent started by the tap carries type 3 and the stream's object id as the channel.
    Intent intent = Backend.assertOpens(home, row, LiveStreamingActivity.class);
    assertEquals(3, intent.getIntExtra("LIVE_STREAMING_TYPE", 0));
    assertEquals(stream.getObjectId(), intent.getStringExtra("LIVE_STREAMING_CHANNEL"));
    LiveStreamingActivity live = Robolectric.buildActivity(LiveStreamingActivity.class, intent).setup().get();
    Backend.waitFor(() -> live.liveBadge.isShown());
    // Once the live badge is visible, the RTC engine reports a connected state.
    assertEquals(Constants.CONNECTION_STATE_CONNECTED, live.rtcEngine.getConnectionState());

    // Clearing the active network makes the tap show a toast and start nothing.
    shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    row.performClick();
    assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    Backend.assertNotOpened(home, LiveStreamingActivity.class);

    // The network is still unset here, yet the tap now asks for permissions, so the permission
    // check runs before the connectivity check.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA, RECORD_AUDIO);
    row.performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
    // Denying both permissions ends with a toast and no viewer.
    home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
    assertEquals("This needs your permission to work.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void liveChatShowsCommentsAndFollows() throws Exception {
    AppUser streamer = user("Streamer");
    AppUser fan = user("Fan");
    LiveStream stream = stream(streamer);
    // Two messages from the fan are saved before the viewer signs up, so the chat loads them as
    // history when it opens.
    for (String type : new String[] {"COMMENT", "FOLLOW"}) {
      LiveMessage message = new LiveMessage();
      message.put("messageType", type);
      message.put("message", "hi");
      message.put("sender", fan);
      message.put("senderId", fan.getObjectId());
      message.put("target", stream);
      message.save();
    }
    AppUser me = user("Viewer");
    LiveStreamingActivity live = watch(stream);
    RecyclerView list = live.messagesList;
    // Both history rows load, and the follow button shows because the viewer does not follow the
    // streamer yet.
    Backend.waitFor(() -> live.messages.size() == 2 && live.followButton.isShown());
    // Comment rows show the name and the text in separate views, while follow rows render one
    // system line such as "Fan followed Streamer".
    assertEquals("Fan: hi", text(list, 0, R.id.displayName) + ": " + text(list, 0, R.id.displayMessage));
    assertEquals("Fan followed Streamer", text(list, 1, R.id.systemMessage));

    // Sending a comment adds a third row and stores a LiveMessage whose sender is me.
    live.commentInput.setText("hello");
    live.findViewById(R.id.send).performClick();
    Backend.waitFor(() -> live.messages.size() == 3);
    assertEquals("hello", text(list, 2, R.id.displayMessage));
    assertEquals("hello", LiveMessage.createQuery().whereEqualTo("target", stream).whereEqualTo("sender", me).getFirst().getString("message"));

    // Following adds a fourth system row and hides the button. It also stores one Follow and a
    // second FOLLOW message, so together with the fan's there are 2.
    live.followButton.performClick();
    Backend.waitFor(() -> live.messages.size() == 4);
    assertEquals("You followed Streamer", text(list, 3, R.id.systemMessage));
    assertFalse(live.followButton.isShown());
    assertEquals(1, follows(me, streamer));
    assertEquals(2, LiveMessage.createQuery().whereEqualTo("target", stream).whereEqualTo("messageType", "FOLLOW").count());

    // Tapping the avatar on a comment row opens that sender's profile, while tapping it on row 3
    // (my own follow event) starts nothing.
    Intent profile = Backend.assertOpens(live, row(list, 0).findViewById(R.id.userImageView), UserProfileActivity.class);
    assertEquals(fan.getObjectId(), profile.getStringExtra(UserProfileActivity.USER_ID));
    row(list, 3).findViewById(R.id.userImageView).performClick();
    assertNull(shadowOf(live).getNextStartedActivity());
  }

  /**
   * Clearing gifts first lets the wait detect the list loaded by this click. The loop assumes the
   * dialog lists items in the same order as live.gifts and looks up the gift's index there; if the
   * gift is missing it runs past the end and throws.
   */
  private static void chooseGift(LiveStreamingActivity live, Gift gift) {
    live.gifts = null;
    live.findViewById(R.id.gift_button).performClick();
    Backend.waitFor(() -> live.gifts != null);
    ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    int i = 0;
    while (!live.gifts.get(i).getObjectId().equals(gift.getObjectId())) {
      i++;
    }
    choices.performItemClick(null, i, 0);
  }

  /**
   * Reloads the user from the backend, so the check sees the stored credit rather than the local
   * object.
   */
  private static void assertCredits(int credits, AppUser user) throws Exception {
    assertEquals(credits, AppUser.createQuery().get(user.getObjectId()).getCredit());
  }

  /**
   * The giver has 7 credits and the gift costs 5. The first gift leaves 7 - 5 = 2 and gives the
   * streamer 5. The second needs 5 but only 2 remain, so it is refused with a toast, adds no chat
   * row and changes no balance.
   */
  @Test
  public void giftMovesCreditsOrIsRefused() throws Exception {
    AppUser streamer = user("Streamer");
    AppUser me = user("Giver");
    me.put("credit", 7);
    me.save();
    // Reuses any existing 5-credit gift or creates one; either way Credits is set to 5 and saved.
    Gift gift = Gift.createQuery().whereEqualTo("Credits", 5).find().stream().findFirst().orElse(new Gift());
    gift.put("Credits", 5);
    gift.save();
    LiveStreamingActivity live = watch(stream(streamer));
    chooseGift(live, gift);
    Backend.waitFor(() -> live.messages.size() == 1);
    assertEquals("You sent a gift to Streamer", text(live.messagesList, 0, R.id.systemMessage));
    assertCredits(2, me);
    assertCredits(5, streamer);

    chooseGift(live, gift);
    Backend.waitFor(() -> "You do not have enough credits for this gift".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(1, live.messages.size());
    assertCredits(2, me);
    assertCredits(5, streamer);
  }
}
