/*
 * Hands the result of an asynchronous visits list query, with the clear flag and any error, to
 * ConnectionsFragment.onVisitsLoaded.
 */
package app.connections;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

public final class VisitsListCallback implements FindCallback {

    public final ConnectionsFragment fragment;
    public final boolean clear;

    public VisitsListCallback(ConnectionsFragment fragment, boolean clear) {
        this.fragment = fragment;
        this.clear = clear;
    }

    @Override
    public final void done(final List list, ParseException e) {
        fragment.onVisitsLoaded(this.clear, list, e);
    }

    @Override
    public final void done(Object list, Throwable e) {
        // Raw-typed entry point that casts and forwards to the typed overload.
        done((List) list, (ParseException) e);
    }
}
