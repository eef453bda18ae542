/*
 * Drives a chat screen's favorite button as a two-state toggle, where each show method sets the
 * icon and replaces the click listener. Adding a favorite saves a FAVORITE Connection from the
 * current user to the chat user; FavoriteSaveCallback then reports the outcome to onFavoriteSaved.
 * Removing a favorite queues a delete and switches back to the not-favorited state.
 */
package app.connections;

import com.parse.ParseException;
import com.dratelio.android.R;
import com.dratelio.android.home.connections.ChatActivity;

import app.model.Connection;
import app.util.AppHelper;

public class FavoriteListener implements Connection.InteractionListener {

    public final ChatActivity chat;

    public FavoriteListener(ChatActivity chat) {
        this.chat = chat;
    }

    @Override
    public void onSaveFailed(ParseException e) {
        // Both show methods re-enable the button, so it stays disabled only until one of them runs
        // again.
        this.chat.favoriteButton.setEnabled(false);
    }

    @Override
    public void showNotFavorited() {
        this.chat.favoriteButton.setEnabled(true);
        this.chat.favoriteButton.setImageResource(R.drawable.ic_profile_favorite);
        this.chat.favoriteButton.setOnClickListener(v -> {
            chat.favoriteButton.setEnabled(true);
            // The added icon appears at once, but the click listener is replaced only when
            // onFavoriteSaved sees a successful save.
            chat.favoriteButton.setImageResource(R.drawable.ic_profile_favorite_added);

            Connection connection = new Connection();
            connection.setFromUser(chat.currentUser);
            connection.setToUser(chat.chatUser);
            connection.setType("FAVORITE");
            connection.saveInBackground(new FavoriteSaveCallback(this, connection));
        });
    }

    @Override
    public void showFavorited(final Connection connection) {
        this.chat.favoriteButton.setEnabled(true);
        this.chat.favoriteButton.setImageResource(R.drawable.ic_profile_favorite_added);
        this.chat.favoriteButton.setOnClickListener(v -> {
            chat.favoriteButton.setEnabled(true);
            chat.favoriteButton.setImageResource(R.drawable.ic_profile_favorite);
            // The delete is queued and retried later; the not-favorited state takes over the click.
            connection.deleteEventually();
            showNotFavorited();
        });
    }

    public void onFavoriteSaved(Connection connection, ParseException e) {
        // The notice is sent, and the saved favorite shown, only after a successful save.
        if (e == null) {
            AppHelper.sendPush(chat.currentUser, chat.chatUser, "FAVORITED_YOU", null);
            // The saved connection is kept in the new listener, so a later click deletes that same
            // record.
            showFavorited(connection);
        }
    }

}
