/*
 * Base screen for voice calls that gives subclasses two lifecycle hooks and shared services.
 * onCreate waits for the first layout of the content view and then calls onLayoutReady. onDestroy
 * calls releaseResources before the platform teardown. The store, session and RTC engine getters
 * all read the AppComponent held by the app's Application subclass.
 */
package home.calls;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dratelio.android.app.Application;

import core.services.AppComponent;
import core.services.DataStore;
import core.services.SessionStore;

import io.agora.rtc.RtcEngine;

public abstract class VoiceCallBaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View content = findViewById(android.R.id.content);
        ViewTreeObserver vto = content.getViewTreeObserver();
        // Calls onLayoutReady() once, after the first layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = content.getViewTreeObserver();
                // Removing the listener first makes later layout passes skip it, so onLayoutReady
                // runs only once for each created activity.
                observer.removeOnGlobalLayoutListener(this);

                onLayoutReady();

            }
        });
    }


    public abstract void onLayoutReady();

    @Override
    public void onDestroy() {
        // Subclass cleanup runs before the base class teardown.
        releaseResources();
        super.onDestroy();
    }

    public abstract void releaseResources();

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }
    }

    public final DataStore getDataStore() {
        return getAppComponent().dataStore;
    }

    public final SessionStore getSessionStore() {
        return getAppComponent().sessionStore;
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public RtcEngine getRtcEngine() {
        return getAppComponent().rtcEngine;
    }

    public final AppComponent getAppComponent() {
        // The cast requires the running Application to be this project's Application class.
        return ((Application) getApplication()).getAppComponent();
    }

}
