/*
 * Turns the outcome of a runtime permission request from ChatActivity into either a call screen or
 * a notice. When a rationale is needed, onRationale shows the required-permission message and
 * hands the RationaleFinisher to PermissionManager. onResult then starts a voice or video call
 * when the permission is granted, or shows the same message when it is denied.
 */
package app.connections;

import com.dratelio.android.R;
import com.dratelio.android.home.connections.ChatActivity;

import lib.permissions.PermissionCallback;
import lib.permissions.PermissionManager;
import lib.permissions.PermissionResult;
import lib.permissions.RationaleFinisher;
import app.util.ChatNavigator;
import app.util.UiUtils;
import app.model.AppUser;

/**
 * Handles the result of the permission request; voiceCall chooses a voice call, otherwise a video
 * call.
 */
public class ChatPermissionHandler implements PermissionCallback {

    public final ChatActivity activity;
    /**
     * True sends a granted result to the voice call path, false to the video call path; it is
     * fixed for the life of this handler.
     */
    public final boolean voiceCall;

    public ChatPermissionHandler(ChatActivity activity, boolean voiceCall) {
        this.activity = activity;
        this.voiceCall = voiceCall;
    }

    @Override
    public void onRationale(RationaleFinisher token, String... deniedPermissions) {
        PermissionManager.showRationale(
                null,
                activity.getString(R.string.msg_permission_required),
                null,
                token
        );
    }

    @Override
    public void onResult(PermissionResult response) {
        if (response.isGranted()) {
            // Read before posting, so the call is started with the chat partner held when the
            // result arrived, not whatever chatUser holds when the runnable later runs.
            final AppUser user = activity.chatUser;
            if (voiceCall) {
                // Posted to the UI thread so the call screen is started there, whichever thread
                // delivers the result.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatNavigator.startVoiceCall(activity, user);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatNavigator.startVideoCall(activity, user);
                    }
                });
            }
        } else {
            UiUtils.showMessage(
                    activity,
                    activity.getString(R.string.msg_permission_required),
                    true
            );
        }
    }

}
