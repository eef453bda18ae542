package app.connections;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Routes the result of saving a new favorite back to its listener.
 */
public final class FavoriteSaveCallback implements SaveCallback {
    public final FavoriteListener listener;

    public FavoriteSaveCallback(FavoriteListener listener) {
        this.listener = listener;
    }

    @Override
    public final void done(final ParseException e) {
        listener.onFavoriteSaved(e);
    }

}
