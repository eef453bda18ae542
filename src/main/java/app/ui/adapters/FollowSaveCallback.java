/*
 * Receives the completion of a Parse save for one Follow and passes that Follow and any error to
 * FollowAdapter.handleFollowSaved.
 */
package app.ui.adapters;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.model.Follow;

public final class FollowSaveCallback implements SaveCallback {
    public final Follow follow;

    public FollowSaveCallback(final Follow follow) {
        this.follow = follow;
    }

    @Override
    public final void done(final ParseException e) {
        FollowAdapter.handleFollowSaved(follow, e);
    }
}
