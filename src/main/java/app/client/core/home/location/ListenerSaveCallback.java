/*
 * Passes a Parse save outcome, null on success or the ParseException, to a
 * LocationFragment.ErrorListener through onComplete.
 */
package app.client.core.home.location;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class ListenerSaveCallback implements SaveCallback {

    public final LocationFragment.ErrorListener listener;

    @Override
    public final void done(ParseException e) {
        listener.onComplete(e);
    }

    public ListenerSaveCallback(LocationFragment.ErrorListener listener) {
        this.listener = listener;
    }
}
