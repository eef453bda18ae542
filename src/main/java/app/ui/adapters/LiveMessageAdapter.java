/*
 * Shows a live stream's chat feed, drawing each LiveMessage by its messageType string.
 * getItemViewType turns that string into a layout code, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the shared MessageViewHolder from the message's sender,
 * target and gift fields. Comparing the sender id with the current user's id chooses between the
 * first-person and third-person system texts.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dratelio.android.R;
import com.dratelio.android.modules.circularimageview.CircleImageView;

import app.model.AppUser;
import app.model.Gift;
import app.model.LiveMessage;
import app.util.ChatNavigator;
import app.util.UiUtils;
import shared.ui.view.helpers.ViewHelpers;

import java.util.List;

public class LiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<LiveMessage> messages;
    public Activity activity;

    public LiveMessageAdapter(Activity activity, List<LiveMessage> messages) {
        this.messages = messages;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // messageType must not be null, because a switch on a null String throws
        // NullPointerException; GIFT and any unknown type share code 2.
        String messageType = messages.get(position).getString("messageType");

        switch (messageType) {
            case "COMMENT":
                return 0;
            case "FOLLOW":
                return 1;

            default:
                return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Every layout is wrapped in MessageViewHolder, so this cast holds for all three view
        // types.
        final MessageViewHolder viewHolder = (MessageViewHolder) holder;
        final LiveMessage message = messages.get(position);

        //Sender Profile image is allways shown
        UiUtils.loadAvatar(message.getSender(), viewHolder.avatarView);


        // Only the views used by a case are set; messages of an unknown type fall to the gift
        // layout and get just the avatar and its click listener.
        switch (message.getString("messageType")) {
            case "COMMENT":
                viewHolder.nameView.setText(message.getSender().getFirstName());
                viewHolder.messageView.setText(message.getString("message"));
                break;

            case "GIFT":

                // The animation is loaded and set to 0.8 speed only when the gift has a file;
                // otherwise the animation view is left as it is.
                Gift gift = (Gift) message.getParseObject("giftLive");
                if (gift.getFile() != null) {
                    viewHolder.giftAnimation.setAnimationFromUrl(gift.getFile().getUrl());
                    viewHolder.giftAnimation.setSpeed(0.8f);
                }

                // When the current user sent the gift, the format takes only the target's first
                // name; otherwise it takes the sender's and then the target's first name.
                if (message.getSenderId().equals(AppUser.loadCurrentUser().getObjectId()))
                    viewHolder.systemMessageView.setText(String.format(activity.getString(R.string.live_you_sent_gift_user),
                            message.getTarget().getUser().getFirstName()));
                else
                    viewHolder.systemMessageView.setText(String.format(activity.getString(R.string.live_user_sent_gift_user),
                            message.getSender().getFirstName(), message.getTarget().getUser().getFirstName()));

                break;

            case "FOLLOW":
                if (message.getSenderId().equals(AppUser.loadCurrentUser().getObjectId()))
                    viewHolder.systemMessageView.setText(String.format(activity.getString(R.string.live_you_followed_user),
                            message.getTarget().getUser().getFirstName()));
                else
                    viewHolder.systemMessageView.setText(String.format(activity.getString(R.string.live_user_followed_user),
                            message.getSender().getFirstName(), message.getTarget().getUser().getFirstName()));
                break;
        }

        //Open sender profile
        viewHolder.avatarView.setOnClickListener(view -> {
            // Tapping the avatar opens the sender's profile, except when the sender is the current
            // user.
            if (!message.getSenderId().equals(AppUser.loadCurrentUser().getObjectId()))
                ChatNavigator.openUserProfile(activity, message.getSender(), false);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Type codes match getItemViewType: 0 is the regular comment row, 1 the system row with
        // avatar, 2 the gift row.
        RecyclerView.ViewHolder holder = null;

        switch (type) {
            case 0:
                holder = new MessageViewHolder(ViewHelpers.inflate(viewGroup,
                        R.layout.item_stream_message_regular, viewGroup, false));
                break;

            case 1:
                holder = new MessageViewHolder(ViewHelpers.inflate(viewGroup,
                        R.layout.item_stream_system_message_with_avatar, viewGroup, false));
                break;

            case 2:
                holder = new MessageViewHolder(ViewHelpers.inflate(viewGroup,
                        R.layout.item_stream_gift_message, viewGroup, false));
                break;
        }
        return holder;
    }

    /**
     * Holds every view any of the three layouts may use; findViewById returns null for ids absent
     * from the inflated layout, so a binding case must touch only views present in its own layout.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView messageView;
        public TextView systemMessageView;
        public LottieAnimationView giftAnimation;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.userImageView);
            nameView = itemView.findViewById(R.id.displayName);
            messageView = itemView.findViewById(R.id.displayMessage);
            systemMessageView = itemView.findViewById(R.id.systemMessage);
            giftAnimation = itemView.findViewById(R.id.giftImageView);
        }
    }
}
