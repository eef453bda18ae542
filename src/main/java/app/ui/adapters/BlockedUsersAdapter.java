/*
 * Adapts a caller-supplied list of users into rows showing avatar and name. It keeps the list by
 * reference, so the caller must notify the adapter after changing it.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.R;

import java.util.List;

import app.model.AppUser;
import app.util.UiUtils;

/**
 * Rows of the users the current user has blocked: avatar and name.
 */
public class BlockedUsersAdapter extends RecyclerView.Adapter<UserViewHolder> {

  private final Activity activity;
  private final List<AppUser> users;

  public BlockedUsersAdapter(Activity activity, List<AppUser> users) {
    this.activity = activity;
    this.users = users;
  }

  @NonNull
  @Override
  public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_blocked_user, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
    AppUser user = users.get(position);
    holder.nameText.setText(user.getName());
    // A user with no photo at the avatar position shows the placeholder avatar.
    UiUtils.loadAvatar(user, holder.avatarView);
  }

  @Override
  public int getItemCount() {
    return users.size();
  }
}
