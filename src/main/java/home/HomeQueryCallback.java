/*
 * Returns a single user fetched by an asynchronous Parse get, and any lookup error, to
 * HomeActivity.onUserLoaded, with the result cast to AppUser.
 */
package home;

import app.model.AppUser;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.dratelio.android.home.HomeActivity;

public final class HomeQueryCallback implements GetCallback {

    public final HomeActivity activity;

    public HomeQueryCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void done(final ParseObject object, ParseException e) {
        activity.onUserLoaded((AppUser) object, e);
    }

    @Override
    public final void done(Object parseObject, Throwable e) {
        // Generic entry point; both casts accept null, so an empty result or a missing error
        // passes straight through.
        done((AppUser) parseObject, (ParseException) e);
    }

}
