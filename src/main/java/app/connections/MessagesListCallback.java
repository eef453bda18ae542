/*
 * Returns the messages found by an asynchronous Parse query to ChatActivity.onMessagesLoaded,
 * together with the clear flag and any error.
 */
package app.connections;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.dratelio.android.home.connections.ChatActivity;

import java.util.List;

public final class MessagesListCallback implements FindCallback {

    public final ChatActivity activity;
    /**
     * Boxed; it is passed to onMessagesLoaded exactly as given, including when it is null.
     */
    public final Boolean clear;

    public MessagesListCallback(ChatActivity activity, Boolean clear) {
        this.activity = activity;
        this.clear = clear;
    }

    @Override
    public final void done(final List list, ParseException e) {
        this.activity.onMessagesLoaded(this.clear, list, e);
    }

    @Override
    public final void done(Object list, Throwable e) {
        done((List) list, (ParseException) e);
    }

}
