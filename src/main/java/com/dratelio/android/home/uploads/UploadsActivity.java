/*
 * Lists the user's photos in a three-column grid and uploads a picked image as a new photo. The
 * photos list is shared with the adapter, so showPhotos refills it in place and then notifies. A
 * picked image is read into memory and saved as a ParseFile. The user's whole photo list is then
 * saved with the file added. Both failure and success end in done, which hides loading and redraws
 * from the user.
 */
package com.dratelio.android.home.uploads;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.R;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.model.AppUser;
import app.ui.ToolbarActivity;
import app.ui.adapters.ProfilePhotoAdapter;
import app.util.UiUtils;

/**
 * My photos: the avatar one marked; a picked image is uploaded and added. Told when a change to
 * the photos is saved.
 */
public class UploadsActivity extends ToolbarActivity implements SaveCallback {

  /**
   * Request code matched in onActivityResult to recognise the image picker's answer.
   */
  public static final int PICK_PHOTO = 1;

  public AppUser currentUser;
  /**
   * Final and shared with the adapter: it must be changed in place, never replaced.
   */
  public final List<ParseFile> photos = new ArrayList<>();
  public ProfilePhotoAdapter adapter;

  public UploadsActivity() {
    super(R.string.my_photos);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getLayoutInflater().inflate(R.layout.activity_uploads, findViewById(R.id.toolbar_content));
    currentUser = AppUser.loadCurrentUser();
    adapter = new ProfilePhotoAdapter(this, photos, currentUser);
    RecyclerView list = findViewById(R.id.photos_list);
    list.setLayoutManager(new GridLayoutManager(this, 3));
    list.setAdapter(adapter);
    findViewById(R.id.add_photo).setOnClickListener(v -> startActivityForResult(
        new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO));
    showPhotos();
  }

  public void showPhotos() {
    photos.clear();
    photos.addAll(currentUser.getPhotos());
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick or a result for another request does nothing.
    if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) {
      return;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
      byte[] buffer = new byte[8192];
      // read returns -1 at the end of the stream, which ends the loop. Every chunk read is
      // appended, so the whole image ends up in memory.
      for (int n; (n = in.read(buffer)) > 0; ) {
        bytes.write(buffer, 0, n);
      }
    } catch (IOException e) {
      UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
      return;
    }
    ParseFile file = new ParseFile("photo.jpg", bytes.toByteArray());
    UiUtils.showLoading(this, false);
    // The cast picks the save-callback overload of saveInBackground for the lambda.
    file.saveInBackground((SaveCallback) e -> {
      if (e != null) {
        // A failed upload goes through the same done path, so loading is hidden and the list is
        // redrawn unchanged.
        done(e);
        return;
      }
      // The whole list is saved: the server's Add does not keep the order avatar_position counts on.
      List<ParseFile> all = new ArrayList<>(currentUser.getPhotos());
      all.add(file);
      currentUser.put("photos", all);
      // This activity is the callback, so the outcome arrives in done.
      currentUser.saveInBackground(this);
    });
  }

  /**
   * Runs after both the file save and the user save; it redraws in both cases, so the grid always
   * reflects what the user object now holds.
   */
  @Override
  public void done(ParseException e) {
    UiUtils.hideLoading(this);
    if (e != null) {
      UiUtils.showMessage(this, getString(R.string.error_ocurred), true);
    }
    showPhotos();
  }
}
