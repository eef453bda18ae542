package app.ui.adapters;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.R;

import java.util.List;

import app.model.AppUser;
import app.model.FollowService;
import app.model.LiveStream;
import app.util.UiUtils;
import lib.permissions.PermissionManager;
import shared.ui.view.helpers.ViewHelpers;

/** Live streams: the streamer's avatar and name and a follow button; a tap asks to watch. */
public class StreamListAdapter extends RecyclerView.Adapter<StreamListAdapter.FollowViewHolder> {

  public final Activity activity;
  /**
   * Public and held by reference: LiveFragment appends fetched streams here and then notifies the
   * adapter.
   */
  public final List<LiveStream> streams;

  public StreamListAdapter(Activity activity, List<LiveStream> streams) {
    this.activity = activity;
    this.streams = streams;
  }

  @Override
  public int getItemCount() {
    return streams.size();
  }

  @NonNull
  @Override
  public FollowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
    return new FollowViewHolder(ViewHelpers.inflate(parent, R.layout.item_live_stream, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull FollowViewHolder holder, int position) {
    LiveStream stream = streams.get(position);
    AppUser streamer = stream.getUser();
    holder.nameView.setText(streamer.getName());
    UiUtils.loadAvatar(streamer, holder.avatarView);
    // Hidden on every bind, so a recycled row never shows the previous streamer's follow state
    // before the new check answers.
    holder.followButton.setVisibility(View.GONE);
    // One listener serves both the check and the follow, so both results reach the same holder.
    FollowStateListener listener = new FollowStateListener(this, holder);
    FollowService.checkFollowing(streamer, listener);
    holder.followButton.setOnClickListener(v -> FollowService.follow(streamer, listener));
    // Both permissions are requested on each tap; the stream goes to the result handler.
    holder.itemView.setOnClickListener(v -> PermissionManager.request(new LiveStartListener(this, stream),
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
  }

  public static class FollowViewHolder extends RecyclerView.ViewHolder {
    public final ImageView avatarView;
    public final TextView nameView;
    public final ImageView followButton;

    public FollowViewHolder(@NonNull View itemView) {
      super(itemView);
      avatarView = itemView.findViewById(R.id.avatar);
      nameView = itemView.findViewById(R.id.name);
      followButton = itemView.findViewById(R.id.follow_button);
    }
  }
}
