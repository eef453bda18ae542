/*
 * Hands the outcome of a Parse save, null on success or the ParseException, straight to the
 * fragment's onSaveComplete.
 */
package app.client.core.home.location;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class FragmentSaveCallback implements SaveCallback {

    public final LocationFragment fragment;

    @Override
    public final void done(ParseException e) {
        fragment.onSaveComplete(e);
    }

    public FragmentSaveCallback(LocationFragment fragment) {
        this.fragment = fragment;
    }
}
