/*
 * Ends the given voice call with the reason NO_ANSWER when its timer fires; as a TimerTask it runs
 * on the Timer's own thread.
 */
package home.calls;

import com.dratelio.android.home.calls.VoiceCallActivity;

import java.util.TimerTask;

public class NoAnswerTimerTask extends TimerTask {

    public final VoiceCallActivity activity;

    public NoAnswerTimerTask(VoiceCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VoiceCallActivity.endCall(activity, "NO_ANSWER");
    }
}
