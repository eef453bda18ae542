/*
 * Binds each Connection to a row about the user at its other end. A MESSAGE row shows the last
 * message's text if loaded, and a tap opens the chat. FAVORITE and VISITOR rows show a fixed text
 * and open the profile. The list is held by reference, and openChat is shared with
 * SpotlightAdapter.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.R;
import com.dratelio.android.home.connections.ChatActivity;

import java.util.List;

import app.model.AppUser;
import app.model.Connection;
import app.model.Message;
import app.util.ChatNavigator;
import app.util.UiUtils;

/**
 * Rows of my connections: the other user's avatar and name, and the last message, the favorite
 * or the visit. A message row opens the chat, the others the other user's profile.
 */
public class ConnectionsAdapter extends RecyclerView.Adapter<ConnectionsAdapter.ViewHolder> {

  private final Activity activity;
  private final List<Connection> items;

  public ConnectionsAdapter(Activity activity, List<Connection> items) {
    this.activity = activity;
    this.items = items;
  }

  /** Opens the chat with the other user. */
  static void openChat(Activity activity, AppUser user) {
    // Only the other user's object id is passed, so the chat screen must load the user itself.
    activity.startActivity(new Intent(activity, ChatActivity.class).putExtra(ChatActivity.USER_ID, user.getObjectId()));
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_connection, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    Connection connection = items.get(position);
    AppUser me = (AppUser) AppUser.getCurrentUser();
    AppUser user = connection.getOtherUser(me);
    holder.nameText.setText(user.getName());
    UiUtils.loadAvatar(user, holder.avatarView);
    String type = connection.getType();
    if ("MESSAGE".equals(type)) {
      Message message = connection.getMessage();
      // The message pointer may not be fetched; without data the detail text is cleared, not left
      // from a recycled row.
      holder.detailText.setText(message != null && message.isDataAvailable() ? message.getMessage() : null);
      holder.itemView.setOnClickListener(v -> openChat(activity, user));
    } else {
      holder.detailText.setText("VISITOR".equals(type) ? R.string.connection_visited_you
          : user == connection.getToUser() ? R.string.connection_favorite_given : R.string.connection_favorite_received);
      holder.itemView.setOnClickListener(v -> ChatNavigator.openUserProfile(activity, user, false));
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    final ImageView avatarView;
    final TextView nameText, detailText;

    ViewHolder(View view) {
      super(view);
      avatarView = view.findViewById(R.id.avatar);
      nameText = view.findViewById(R.id.name);
      detailText = view.findViewById(R.id.detail);
    }
  }
}
