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
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import app.model.AppUser;

@RunWith(RobolectricTestRunner.class)
public class UploadsActivityTest {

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
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    View photo = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.photo_photo);
    photo.performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
  }

  private static AppUser fresh(AppUser user) {
    try {
      return (AppUser) ParseUser.getQuery().get(user.getObjectId());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Test
  public void uploadsSetsAvatarAndDeletes() throws Exception {
    AppUser me = Backend.signUp("Photos");
    UploadsActivity activity = Robolectric.setupActivity(UploadsActivity.class);

    pick(activity, "first");
    Backend.waitFor(() -> activity.photos.size() == 1);
    pick(activity, "second");
    Backend.waitFor(() -> activity.photos.size() == 2);
    assertEquals(2, fresh(me).getPhotos().size());

    chooseOption(activity, 1, 0);
    Backend.waitFor(() -> fresh(me).getAvatarPosition() == 1);

    String kept = activity.photos.get(1).getName();
    chooseOption(activity, 0, 1);
    Backend.waitFor(() -> activity.photos.size() == 1);
    assertEquals(kept, fresh(me).getPhotos().get(0).getName());
  }
}
