package app.util;

import android.app.Activity;

import com.dratelio.android.home.calls.CallActivity;
import com.dratelio.android.home.calls.VoiceCallActivity;

import app.model.AppUser;

/**
 * Opens the screens that are about another user.
 */
public class ChatNavigator {

  public static void startVoiceCall(Activity activity, AppUser user) {
    UiUtils.openActivityWithExtra(activity, VoiceCallActivity.class, VoiceCallActivity.USER_ID, user.getObjectId());
  }

  public static void startVideoCall(Activity activity, AppUser user) {
    UiUtils.openActivityWithExtra(activity, CallActivity.class, VoiceCallActivity.USER_ID, user.getObjectId());
  }
}
