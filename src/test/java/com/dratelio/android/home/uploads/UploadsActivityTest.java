/*
 * Drives the uploads screen under Robolectric. A signed-up user picks six photos through the
 * system content picker. The test then uses a photo's option dialog to set one photo as the avatar
 * and to delete two photos, checking the stored user after each step. The helpers fake each picker
 * result with content whose bytes are the photo's name, so reading a stored file back gives that
 * name, and order can be compared as strings. Each step waits through Backend.waitFor until the
 * activity's list or the reloaded user shows the change, and only then asserts.
 */
package com.dratelio.android.home.uploads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.Backend;
import com.dratelio.android.R;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.AppUser;

@RunWith(RobolectricTestRunner.class)
public class UploadsActivityTest {

  /**
   * Registers the content URI's stream before delivering the RESULT_OK result, so the activity
   * reads the bytes of the name when it handles that result.
   */
  private static void pick(UploadsActivity activity, String name) {
    activity.findViewById(R.id.add_photo).performClick();
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    Uri uri = Uri.parse("content://photos/" + name);
    shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(name.getBytes()));
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
  }

  private static void chooseOption(UploadsActivity activity, int position, int option) {
    RecyclerView list = activity.findViewById(R.id.photos_list);
    // A RecyclerView builds no view holders until it is measured and laid out. Without these two
    // calls, findViewHolderForAdapterPosition returns null and the next line throws.
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    View photo = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.photo_photo);
    photo.performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
  }

  /**
   * Reloads the user from the query rather than trusting the local object. Any failure is wrapped
   * in IllegalStateException, so callers and lambdas need not handle checked exceptions.
   */
  private static AppUser fresh(AppUser user) {
    try {
      return (AppUser) ParseUser.getQuery().get(user.getObjectId());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** What each photo of the user, as fetched, holds, in the stored order. */
  private static List<String> contents(AppUser saved) throws ParseException {
    List<String> contents = new ArrayList<>();
    for (ParseFile photo : saved.getPhotos()) {
      contents.add(new String(photo.getData()));
    }
    return contents;
  }

  @Test
  public void uploadsSetsAvatarAndDeletes() throws Exception {
    AppUser me = Backend.signUp("Photos");
    UploadsActivity activity = Robolectric.setupActivity(UploadsActivity.class);

    String[] names = {"red", "blue", "green", "yellow", "black", "white"};
    for (int i = 0; i < names.length; i++) {
      pick(activity, names[i]);
      int added = i + 1;
      // The loop index i changes on each pass, so it cannot be captured by the lambda; the
      // effectively final copy can.
      Backend.waitFor(() -> activity.photos.size() == added);
    }
    assertEquals(Arrays.asList(names), contents(fresh(me)));

    // Trace from red, blue, green, yellow, black, white: option 0 on position 2 makes green the
    // avatar, so the stored avatar position becomes 2.
    chooseOption(activity, 2, 0);
    Backend.waitFor(() -> fresh(me).getAvatarPosition() == 2);

    // Option 1 on position 0 deletes red, leaving blue, green, yellow, black, white. The avatar
    // must follow green to index 1, which the next assertion checks by content rather than by
    // number.
    chooseOption(activity, 0, 1);
    Backend.waitFor(() -> activity.photos.size() == 5);
    AppUser saved = fresh(me);
    assertEquals("green", contents(saved).get(saved.getAvatarPosition()));
    // This deletes green, the avatar itself, leaving blue, yellow, black, white, with the avatar
    // position stored as 0.
    chooseOption(activity, 1, 1);
    Backend.waitFor(() -> activity.photos.size() == 4);
    AppUser last = fresh(me);
    List<String> left = contents(last);
    assertEquals("blue yellow 0", left.get(0) + " " + left.get(1) + " " + last.getAvatarPosition());
  }
}
