/*
 * Shows one avatar-and-name item per Connection, for the user at the other end from the signed-in
 * user. A tap opens the chat with that user through ConnectionsAdapter.openChat.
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
import app.model.Connection;
import app.util.UiUtils;

/**
 * The strip of my matches: the other user's avatar and name; a tap opens the chat.
 */
public class SpotlightAdapter extends RecyclerView.Adapter<UserViewHolder> {

  private final Activity activity;
  private final List<Connection> items;

  public SpotlightAdapter(Activity activity, List<Connection> items) {
    this.activity = activity;
    this.items = items;
  }

  @NonNull
  @Override
  public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_spotlight, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
    // Resolves the other user on each bind, so it needs the current user signed in and both ends
    // of the connection loaded.
    AppUser user = items.get(position).getOtherUser((AppUser) AppUser.getCurrentUser());
    holder.nameText.setText(user.getName());
    UiUtils.loadAvatar(user, holder.avatarView);
    holder.itemView.setOnClickListener(v -> ConnectionsAdapter.openChat(activity, user));
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
