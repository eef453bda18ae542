package app.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.R;

/**
 * A row or item that shows a user's avatar and name.
 */
public class UserViewHolder extends RecyclerView.ViewHolder {

  public final ImageView avatarView;
  public final TextView nameText;

  public UserViewHolder(View view) {
    super(view);
    // Every layout used with this holder needs views with the ids avatar and name. findViewById
    // gives null otherwise, and binding then fails.
    avatarView = view.findViewById(R.id.avatar);
    nameText = view.findViewById(R.id.name);
  }
}
