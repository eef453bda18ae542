/*
 * Delivers a finished favorites list query to ConnectionsFragment.onFavoritesLoaded, with the
 * clear flag that was fixed when the query was issued.
 */
package app.connections;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

public final class FavoritesListCallback implements FindCallback {

    public final ConnectionsFragment fragment;
    public final boolean clear;

    public FavoritesListCallback(ConnectionsFragment fragment, boolean clear) {
        this.fragment = fragment;
        this.clear = clear;
    }

    @Override
    public final void done(final List list, ParseException e) {
        fragment.onFavoritesLoaded(clear, list, e);
    }

    @Override
    public final void done(Object list, Throwable e) {
        // Casts the raw arguments and delegates to the typed overload above.
        done((List) list, (ParseException) e);
    }
}
