/*
 * Handles the permission request made before joining a stream from StreamListAdapter: on grant
 * with a network connection it opens LiveStreamingActivity for the stream, and otherwise it shows
 * a message through UiUtils.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Intent;

import com.dratelio.android.R;
import com.dratelio.android.home.live.LiveStreamingActivity;

import lib.permissions.*;
import app.model.LiveStream;
import app.util.UiUtils;

public class LiveStartListener implements PermissionCallback {
    public final StreamListAdapter adapter;
    public final LiveStream stream;

    public LiveStartListener(StreamListAdapter adapter, LiveStream stream) {
        this.adapter = adapter;
        this.stream = stream;
    }

    @Override
    public void onRationale(RationaleFinisher rationaleFinisher, String... permissionsDenied) {
        // The permission rationale is shown again with the same finisher.
        PermissionManager.showRationale(null, adapter.activity.getString(R.string.msg_permission_required), null, rationaleFinisher);
    }

    @Override
    public void onResult(PermissionResult response) {
        // A denied permission and a missing connection each end with a message instead of
        // navigation.
        if (response.isGranted()) {
            if (UiUtils.hasInternetConnection(adapter.activity)) {
                Activity activity = adapter.activity;
                String channel = stream.getObjectId();

                Intent intent = new Intent(activity, LiveStreamingActivity.class);
                // The stream's object id is passed as the channel, alongside the stream itself and
                // the fixed type code 3.
                intent.putExtra("LIVE_STREAMING_TYPE", 3);
                intent.putExtra("LIVE_STREAMER_OBJECT", stream);
                intent.putExtra("LIVE_STREAMING_CHANNEL", channel);
                activity.startActivity(intent); //Open user streamer

            } else UiUtils.showMessage(adapter.activity, adapter.activity.getString(R.string.not_internet_connection), true);


        } else
            UiUtils.showMessage(adapter.activity, adapter.activity.getString(R.string.msg_permission_required), true);

    }
}
