package app.util;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dratelio.android.R;
import com.parse.ParseFile;

import java.util.List;

import app.model.AppUser;

/**
 * Helpers the screens share: opening screens, and showing users.
 */
public class UiUtils {

  public static void openActivity(Context context, Class<?> activityClass) {
    context.startActivity(new Intent(context, activityClass));
  }

  public static void openActivityWithExtra(Context context, Class<?> activityClass, String key, String value) {
    context.startActivity(new Intent(context, activityClass).putExtra(key, value));
  }

  /** Shows the user's photo at the avatar position, or the placeholder when there is none. */
  public static void loadAvatar(AppUser user, ImageView view) {
    List<ParseFile> photos = user.getPhotos();
    int position = user.getAvatarPosition();
    String url = position < photos.size() ? photos.get(position).getUrl() : null;
    Glide.with(view.getContext()).load(url).placeholder(R.drawable.ic_avatar)
        .error(R.drawable.ic_avatar).centerCrop().into(view);
  }
}
