package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.R;

import java.util.List;

import app.model.AppUser;
import app.util.UiUtils;

/**
 * Rows of the users the current user has blocked: avatar and name.
 */
public class BlockedUsersAdapter extends RecyclerView.Adapter<BlockedUsersAdapter.ViewHolder> {

  private final Activity activity;
  private final List<AppUser> users;

  public BlockedUsersAdapter(Activity activity, List<AppUser> users) {
    this.activity = activity;
    this.users = users;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_blocked_user, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    AppUser user = users.get(position);
    holder.nameText.setText(user.getName());
    UiUtils.loadAvatar(user, holder.avatarView);
  }

  @Override
  public int getItemCount() {
    return users.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    final ImageView avatarView;
    final TextView nameText;

    ViewHolder(View view) {
      super(view);
      avatarView = view.findViewById(R.id.avatar);
      nameText = view.findViewById(R.id.name);
    }
  }
}
