/*
 * Routes the outcome of saving a new favorite Connection back to FavoriteListener.onFavoriteSaved.
 * It pairs the error, which is null on success, with the connection that was saved.
 */
package app.connections;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.model.Connection;

public final class FavoriteSaveCallback implements SaveCallback {
    public final FavoriteListener listener;
    public final Connection connection;

    public FavoriteSaveCallback(FavoriteListener listener, Connection connection) {
        this.listener = listener;
        this.connection = connection;
    }

    @Override
    public final void done(final ParseException e) {
        listener.onFavoriteSaved(connection, e);
    }

}
