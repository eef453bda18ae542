/*
 * Shared, stateless GetCallback for fetches whose result is not needed: both done overloads end in
 * the untyped one, which casts the result to AppUser and the error to ParseException, then drops
 * them.
 */
package app.client.core.home.location;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.model.AppUser;

// Ignores the fetched result.
public final class EmptyGetCallback implements GetCallback
{
    public static final EmptyGetCallback INSTANCE;

    @Override
    public final void done(Object o, Throwable throwable) {
        AppUser user = (AppUser) o;
        ParseException e = (ParseException) throwable;
    }

    @Override
    public final void done(ParseObject o, ParseException e) {
        // Routes the typed overload through the untyped one so both follow the same path.
        done((Object) o, (Throwable) e);
    }

    private EmptyGetCallback() {
    }

    static {
        INSTANCE = new EmptyGetCallback();
    }

}
