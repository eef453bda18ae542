/*
 * A text view that shows whether the backend can be reached. ConnectionCheckTask requests the
 * server's health path in the background. Back on the main thread, it hides the view on success,
 * or shows the no-connection text on failure, and then tells the listener it was given.
 */
package com.dratelio.android.modules.Internet;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dratelio.android.R;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A notice that checks whether the server can be reached: it hides itself when it can, and says
 * that there is no internet connection when it can't.
 */
public class CheckServer extends AppCompatTextView {

  public ConnectionListener connectionListener;

  public CheckServer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Both methods default to no-ops, so a listener overrides only the outcome it needs.
   */
  public interface ConnectionListener {
    default void onConnected() {
    }

    default void onDisconnected() {
    }
  }

  /**
   * An inner class, so it can read the view's context and change its text and visibility.
   */
  public class ConnectionCheckTask extends AsyncTask<Void, Void, Boolean> {

    private final ConnectionListener listener;

    public ConnectionCheckTask(ConnectionListener listener) {
      this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
      try {
        URL url = new URL(getContext().getString(R.string.parse_server_url) + "health");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Five seconds for connecting and five for reading, so a dead server is reported in about
        // ten seconds at most.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
          // Only a 200 answer counts as reachable; any other code reports disconnected.
          return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
          connection.disconnect();
        }
      } catch (Exception e) {
        return false;
      }
    }

    @Override
    protected void onPostExecute(Boolean connected) {
      // Never null, because doInBackground returns only true or false.
      if (connected) {
        setVisibility(View.GONE);
        listener.onConnected();
      } else {
        setText(R.string.not_internet_connection);
        setVisibility(View.VISIBLE);
        listener.onDisconnected();
      }
    }
  }
}
