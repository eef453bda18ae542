/*
 * Passes a finished Parse list query back to ConnectionsFragment.onConnectionsLoaded, together
 * with the clear flag chosen when the query was started.
 */
package app.connections;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

/**
 * Reports the connections list through onConnectionsLoaded; clear means replace rather
 * than append.
 */
public final class ConnectionsListCallback implements FindCallback {

    public final ConnectionsFragment fragment;
    public final boolean clear;

    public ConnectionsListCallback(ConnectionsFragment fragment, boolean clear) {
        this.fragment = fragment;
        this.clear = clear;
    }

    @Override
    public final void done(final List list, ParseException e) {
        fragment.onConnectionsLoaded(this.clear, list, e);
    }

    @Override
    public final void done(Object list, Throwable e) {
        // The untyped overload only casts and delegates, so the fragment sees one code path for
        // both signatures.
        done((List) list, (ParseException) e);
    }
}
