/*
 * Keeps a voice call screen's user id, message and call record across an asynchronous Parse
 * connection query. It hands them back, with the Connection and any error, to
 * VoiceCallActivity.onConnectionLoaded.
 */
package home.calls;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.dratelio.android.home.calls.VoiceCallActivity;

import app.model.CallRecord;
import app.model.Connection;
import app.model.Message;

public final class VoiceCallQueryCallback implements GetCallback {

    public final VoiceCallActivity activity;
    public final String userId;
    public final Message message;
    public final CallRecord record;

    public VoiceCallQueryCallback(VoiceCallActivity activity, String userId, Message message, CallRecord record) {
        this.activity = activity;
        this.userId = userId;
        this.message = message;
        this.record = record;
    }

    @Override
    public final void done(final ParseObject object, ParseException e) {
        this.activity.onConnectionLoaded(userId, message, record, (Connection) object, e);
    }

    @Override
    public final void done(Object parseObject, Throwable e) {
        // Raw-typed entry point; it casts both arguments and forwards to the typed overload, and
        // null values pass the casts.
        done((Connection) parseObject, (ParseException) e);
    }

}
