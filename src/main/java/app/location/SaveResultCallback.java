/*
 * Passes a Parse save result to the nearby-users fragment's onLocationSaved; the exception is null
 * when the save succeeded.
 */
package app.location;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class SaveResultCallback implements SaveCallback {
    public final NearbyUsersFragment fragment;

    public SaveResultCallback(NearbyUsersFragment nearbyUsersFragment) {
        this.fragment = nearbyUsersFragment;
    }

    @Override
    public final void done(ParseException parseException) {
        this.fragment.onLocationSaved(parseException);
    }
}
