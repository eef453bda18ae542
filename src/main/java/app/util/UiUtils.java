package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.dratelio.android.R;
import com.dratelio.android.app.Application;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.helpers.CounterStore;
import app.config.TimeThresholds;
import app.model.AppUser;

/**
 * Helpers the screens share: opening screens, and showing users.
 */
public class UiUtils {

  /**
   * Weak keys, so an activity that is gone and never called hideLoading does not stay reachable
   * from here. Each activity has at most one spinner.
   */
  private static final Map<Activity, Dialog> loadingDialogs = new WeakHashMap<>();

  public static void openActivity(Context context, Class<?> activityClass) {
    context.startActivity(new Intent(context, activityClass));
  }

  public static void openActivityWithExtra(Context context, Class<?> activityClass, String key, String value) {
    context.startActivity(new Intent(context, activityClass).putExtra(key, value));
  }

  /** Opens the screen as the only one left: back leaves the app. */
  public static void openActivityAsRoot(Context context, Class<?> activityClass) {
    context.startActivity(new Intent(context, activityClass)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
  }

  /** Shows the user's photo at the avatar position, or the placeholder when there is none. */
  public static void loadAvatar(AppUser user, ImageView view) {
    List<ParseFile> photos = user.getPhotos();
    int position = user.getAvatarPosition();
    // An avatar position past the end of the list, such as 3 with two photos, gives a null url,
    // and Glide shows the avatar icon instead.
    String url = position < photos.size() ? photos.get(position).getUrl() : null;
    Glide.with(view.getContext()).load(url).placeholder(R.drawable.ic_avatar)
        .error(R.drawable.ic_avatar).centerCrop().into(view);
  }

  /** Shows a spinner over the screen until {@link #hideLoading}. */
  public static void showLoading(Activity activity, boolean cancelable) {
    // Dismisses any spinner this activity already shows, so a second call does not leave the first
    // one on screen for good.
    hideLoading(activity);
    Dialog dialog = new Dialog(activity);
    dialog.setContentView(new ProgressBar(activity));
    dialog.setCancelable(cancelable);
    dialog.show();
    loadingDialogs.put(activity, dialog);
  }

  public static void hideLoading(Activity activity) {
    // Does nothing when the activity shows no spinner.
    Dialog dialog = loadingDialogs.remove(activity);
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /** Tells the user something; errors stay longer on screen. */
  public static void showMessage(Context context, String message, boolean isError) {
    Toast.makeText(context, message, isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
  }

  /**
   * The options of one of my photos: make it the avatar, or delete it. The change is saved; an
   * activity that is a SaveCallback is told when it is.
   */
  public static void openPhotoOptions(Activity activity, AppUser user, int position) {
    new AlertDialog.Builder(activity)
        .setItems(R.array.photo_options, (dialog, which) -> {
          // Item 0 of photo_options picks the avatar; any other item deletes the photo.
          if (which == 0) {
            user.setAvatarPosition(position);
          } else {
            int avatar = user.getAvatarPosition();
            // The avatar index is read before the removal, which shifts later photos down by one.
            // With photos 0 to 3 and avatar 2: deleting 0 gives avatar 1, deleting 2 gives 0,
            // deleting 3 keeps 2.
            user.removePhoto(user.getPhotos().get(position));
            // The avatar stays on its photo; deleting the avatar itself makes the first photo the avatar.
            user.setAvatarPosition(position < avatar ? avatar - 1 : position == avatar ? 0 : avatar);
          }
          // Both choices are saved; the activity hears back only if it implements SaveCallback.
          user.saveInBackground(e -> {
            if (activity instanceof SaveCallback) {
              ((SaveCallback) activity).done(e);
            }
          });
        })
        .show();
  }

  /** Whole years from the birthday to today. */
  public static int getAge(Date birthday) {
    Calendar born = Calendar.getInstance();
    born.setTime(birthday);
    Calendar today = Calendar.getInstance();
    int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
    // Moves the birthday into this year. If that moment is still ahead, the birthday has not come
    // yet and one year comes off. Born in December, today in June, years apart 24: age 23. The
    // time of day kept in both values takes part in the comparison.
    born.set(Calendar.YEAR, today.get(Calendar.YEAR));
    if (today.before(born)) {
      age--;
    }
    return age;
  }

  /** "locality,area,country" of the point; a missing part reads "null", which callers drop. */
  public static String getAddress(ParseGeoPoint point) {
    try {
      // A blocking lookup that asks for at most one result.
      List<Address> found = new Geocoder(Application.getInstance()).getFromLocation(point.getLatitude(), point.getLongitude(), 1);
      if (!found.isEmpty()) {
        Address a = found.get(0);
        return a.getLocality() + "," + a.getAdminArea() + "," + a.getCountryName();
      }
    } catch (IOException e) {
      // No address service: no address.
    }
    // Empty when the lookup fails or finds nothing.
    return "";
  }

  /** The date the given number of days from now. */
  public static Date toExpirationDate(int days) {
    Calendar calendar = Calendar.getInstance();
    // Negative days go back in time; Calendar carries over month and year ends.
    calendar.add(Calendar.DATE, days);
    return calendar.getTime();
  }

  /** The user's popularity level: below 30 low, below 70 medium, else high. */
  public static int getPopularityIcon(AppUser user) {
    int popularity = user.getPopularity();
    // The edges: 29 is low, 30 and 69 are medium, 70 is high.
    return popularity < 30 ? R.drawable.ic_popularity_low : popularity < 70 ? R.drawable.ic_popularity_medium : R.drawable.ic_popularity_high;
  }

  /**
   * Same thresholds as getPopularityIcon; change both together.
   */
  public static int getPopularityText(AppUser user) {
    int popularity = user.getPopularity();
    return popularity < 30 ? R.string.popularity_low : popularity < 70 ? R.string.popularity_medium : R.string.popularity_high;
  }

  /** Whether the device has a connected network. */
  public static boolean hasInternetConnection(Context context) {
    // getActiveNetworkInfo gives null when no network is up, which counts as no connection.
    NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return network != null && network.isConnected();
  }

  /** Opens the screen with extras given as key, value, key, value... */
  public static void openActivityWithExtras(Context context, Class<?> activityClass, String... extras) {
    Intent intent = new Intent(context, activityClass);
    // Extras must come in pairs; an odd count reads past the end of the array and throws.
    for (int i = 0; i < extras.length; i += 2) {
      intent.putExtra(extras[i], extras[i + 1]);
    }
    context.startActivity(intent);
  }

  /** What the Connections tab last counted for the user: unread messages and favorites received. */
  public static int getNotificationCount(AppUser user) {
    // The counts come from storage on the device, not from the server.
    CounterStore counters = new CounterStore(Application.getInstance());
    return counters.getChatCounter() + counters.getFavoriteCounter();
  }

  /** How many Nearby filters differ from showing everyone: gender, status, age range, distance. */
  public static int getActiveFilterCount(AppUser user) {
    // prefStatus may be unset; null counts the same as all.
    String status = user.getString("prefStatus");
    // Each filter that differs adds one, so the result runs from 0 to 4. Ages 18 to 80 and a
    // distance of 1000 or more count as no filter. For example, gender both, ages 20 to 80 and
    // distance 500 give 2.
    return (user.getPrefGender().equals("both") ? 0 : 1)
        + (status == null || status.equals("all") ? 0 : 1)
        + (user.getPrefMinAge() > 18 || user.getPrefMaxAge() < 80 ? 1 : 0)
        + (user.getDistanceFilter() < 1000 ? 1 : 0);
  }

  /** Whoever was active since this time counts as online. */
  public static Date getOnlineSinceDate() {
    // Now minus the away threshold.
    return new Date(System.currentTimeMillis() - TimeThresholds.AWAY_AFTER_MILLIS);
  }
}
