/*
 * Shows a strip of user avatars where position 0 is treated as the current user. Its tap opens the
 * feature screen to get more visits. Every other item shows the user's name and opens their
 * profile. The caller must put the current user first in the list.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.R;
import com.dratelio.android.home.connections.FeatureActivationActivity;

import java.util.List;

import app.model.AppUser;
import app.util.ChatNavigator;
import app.util.UiUtils;
import shared.ui.view.helpers.ViewHelpers;

/**
 * The Nearby spotlight strip: me first (tap to get more visits), then users in the spotlight.
 */
public class NearbySpotlightAdapter extends RecyclerView.Adapter<UserViewHolder> {

  private final Activity activity;
  private final List<AppUser> users;

  public NearbySpotlightAdapter(Activity activity, List<AppUser> users) {
    this.activity = activity;
    this.users = users;
  }

  @Override
  public int getItemCount() {
    return users.size();
  }

  @NonNull
  @Override
  public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new UserViewHolder(ViewHelpers.inflate(parent, R.layout.item_spotlight, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
    AppUser user = users.get(position);
    UiUtils.loadAvatar(user, holder.avatarView);
    // Only the position decides the special item, not the user; the avatar is still that first
    // user's photo.
    if (position == 0) {
      holder.nameText.setText(R.string.get_more_visits);
      // The feature type travels as a string extra under the screen's FEATURE_TYPE_KEY.
      holder.itemView.setOnClickListener(v -> UiUtils.openActivityWithExtra(activity,
          FeatureActivationActivity.class, FeatureActivationActivity.FEATURE_TYPE_KEY, "GET_MORE_VISITS"));
    } else {
      holder.nameText.setText(user.getName());
      // false opens the profile as someone else's, not my own.
      holder.itemView.setOnClickListener(v -> ChatNavigator.openUserProfile(activity, user, false));
    }
  }
}
