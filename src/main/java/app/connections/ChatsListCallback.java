/*
 * Forwards the result of an asynchronous Parse list query, with its clear flag and any error, to
 * ConnectionsFragment.onChatsLoaded.
 */
package app.connections;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

/**
 * Reports the chats list through onChatsLoaded; clear means replace rather than
 * append.
 */
public final class ChatsListCallback implements FindCallback {

    public final ConnectionsFragment fragment;
    public final boolean clear;

    public ChatsListCallback(ConnectionsFragment fragment, boolean clear) {
        this.fragment = fragment;
        this.clear = clear;
    }


    @Override
    public final void done(final List list, ParseException e) {
        this.fragment.onChatsLoaded(this.clear, list, e);
    }

    @Override
    public final void done(Object list, Throwable e) {
        // Casts the raw arguments and forwards them to the typed overload; a null result passes
        // the cast, while a result that is not a List fails here.
        done((List) list, (ParseException) e);
    }

}
