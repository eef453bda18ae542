/*
 * Carries a user id and a message through an asynchronous Parse lookup of one connection. It
 * returns them, with the fetched Connection and any error, to ChatActivity.onConnectionLoaded.
 */
package app.connections;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.dratelio.android.home.connections.ChatActivity;

import app.model.Connection;
import app.model.Message;

public final class ChatQueryCallback implements GetCallback {

    public final ChatActivity activity;
    public final String userId;
    public final Message message;

    public ChatQueryCallback(ChatActivity activity, String userId, Message message) {
        this.activity = activity;
        this.userId = userId;
        this.message = message;
    }

    @Override
    public final void done(final ParseObject object, ParseException e) {
        this.activity.onConnectionLoaded(this.userId, this.message, (Connection) object, e);
    }

    @Override
    public final void done(Object parseObject, Throwable e) {
        // Raw-typed entry point: it casts both arguments and forwards to the typed overload, so
        // either route reaches the activity the same way.
        done((Connection) parseObject, (ParseException) e);
    }

}
