/*
 * Starts screens about another user. Each one is identified only by the user's object id as an
 * extra. The profile screen also gets a flag saying whether the user is the viewer.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import com.dratelio.android.home.calls.CallActivity;
import com.dratelio.android.home.calls.VoiceCallActivity;
import com.dratelio.android.home.profile.UserProfileActivity;

import app.model.AppUser;

/**
 * Opens the screens that are about another user.
 */
public class ChatNavigator {

  /**
   * isOwn is passed straight through as the IS_OWN extra.
   */
  public static void openUserProfile(Activity activity, AppUser user, boolean isOwn) {
    activity.startActivity(new Intent(activity, UserProfileActivity.class)
        .putExtra(UserProfileActivity.USER_ID, user.getObjectId())
        .putExtra(UserProfileActivity.IS_OWN, isOwn));
  }

  public static void startVoiceCall(Activity activity, AppUser user) {
    UiUtils.openActivityWithExtra(activity, VoiceCallActivity.class, VoiceCallActivity.USER_ID, user.getObjectId());
  }

  public static void startVideoCall(Activity activity, AppUser user) {
    UiUtils.openActivityWithExtra(activity, CallActivity.class, VoiceCallActivity.USER_ID, user.getObjectId());
  }
}
