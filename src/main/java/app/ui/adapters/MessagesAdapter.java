/*
 * Binds chat messages to bubbles, deciding per message whether the current user sent it. Sent
 * messages get the primary colour, white text and the end side; received ones get the light
 * colour, black text and the start side. The list is held by reference.
 */
package app.ui.adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratelio.android.R;

import java.util.List;

import app.model.AppUser;
import app.model.Message;
import shared.ui.view.helpers.ViewHelpers;

/**
 * The messages of a chat: mine on the right, the other user's on the left.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageHolder> {

  private final List<Message> messages;
  private final AppUser currentUser;

  public MessagesAdapter(List<Message> messages, AppUser currentUser) {
    this.messages = messages;
    this.currentUser = currentUser;
  }

  @NonNull
  @Override
  public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new MessageHolder(ViewHelpers.inflate(parent, R.layout.item_message, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
    Message message = messages.get(position);
    // Ownership compares the current user's object id with the message's sender id.
    boolean mine = currentUser.getObjectId().equals(message.getFromUserId());
    holder.text.setText(message.getMessage());
    holder.text.setBackgroundResource(mine ? R.color.colorPrimary : R.color.highlight_light_ripple);
    holder.text.setTextColor(ViewHelpers.getColor(mine ? R.color.white : R.color.black));
    ((FrameLayout.LayoutParams) holder.text.getLayoutParams()).gravity = mine ? Gravity.END : Gravity.START;
  }

  @Override
  public int getItemCount() {
    return messages.size();
  }

  public static class MessageHolder extends RecyclerView.ViewHolder {
    final TextView text;

    MessageHolder(View view) {
      super(view);
      text = view.findViewById(R.id.message_text);
    }
  }
}
