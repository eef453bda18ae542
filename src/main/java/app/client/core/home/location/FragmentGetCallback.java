/*
 * Relays a finished fetch to a LocationFragment: either done overload leads to handleFetched,
 * which casts the result to AppUser and then calls the fragment's onUserFetched.
 */
package app.client.core.home.location;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.model.AppUser;

public final class FragmentGetCallback implements GetCallback {
    @Override
    public final void done(Object o, Throwable throwable) {
        handleFetched((AppUser) o, (ParseException) throwable);
    }

    @Override
    public final void done(ParseObject o, ParseException e) {
        handleFetched(o, e);
    }

    public final void handleFetched(ParseObject object, ParseException e) {
        AppUser user = (AppUser) object;
        fragment.onUserFetched();
    }

    /**
     * Fragment told about each fetch; set once in the constructor.
     */
    public final LocationFragment fragment;

    public FragmentGetCallback(LocationFragment fragment) {
        this.fragment = fragment;
    }
}
