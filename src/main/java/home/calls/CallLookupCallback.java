/*
 * Keeps a call screen's user id, message and call record across an asynchronous Parse connection
 * lookup. It returns them, with the found Connection and any error, to
 * CallActivity.onConnectionChecked.
 */
package home.calls;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.dratelio.android.home.calls.CallActivity;

import app.model.CallRecord;
import app.model.Connection;
import app.model.Message;

public final class CallLookupCallback implements GetCallback {

    public final CallActivity activity;
    public final String userId;
    public final Message message;
    public final CallRecord record;

    public CallLookupCallback(CallActivity activity, String userId, Message message, CallRecord record) {
        this.activity = activity;
        this.userId = userId;
        this.message = message;
        this.record = record;
    }

    @Override
    public final void done(final ParseObject object, ParseException e) {
        // Reports to onConnectionChecked, whereas CallQueryCallback carries the same four values
        // to onConnectionLoaded.
        this.activity.onConnectionChecked(userId, message, record, (Connection) object, e);
    }

    @Override
    public final void done(Object parseObject, Throwable e) {
        done((Connection) parseObject, (ParseException) e);
    }


}
