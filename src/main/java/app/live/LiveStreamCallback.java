/*
 * Adapts a Parse cloud-function callback: both done overloads forward the result, cast to String,
 * and the error to the activity's gift handler, together with the gift captured at construction.
 */
package app.live;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.dratelio.android.home.live.LiveStreamingActivity;

import app.model.Gift;

public final class LiveStreamCallback implements FunctionCallback {
    public final LiveStreamingActivity activity;
    public final Gift gift;

    public LiveStreamCallback(LiveStreamingActivity liveStreamingActivity, Gift gift) {
        this.activity = liveStreamingActivity;
        this.gift = gift;
    }

    public final void handleResult(Object result, ParseException parseException) {
        this.activity.onGiftResult(this.gift, (String) result, parseException);
    }

    @Override
    public final void done(Object o, ParseException e) {
        handleResult(o, e);
    }

    @Override
    public final void done(Object o, Throwable throwable) {
        // The Throwable overload narrows the error to ParseException so both paths share one
        // handler.
        handleResult(o, (ParseException) throwable);
    }
}
