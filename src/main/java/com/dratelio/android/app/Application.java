/*
 * Sets up the app process. On creation it stores itself in a static field, registers each Parse
 * model subclass, and then connects Parse using the application id, client key and server URL read
 * from string resources. The AppComponent is built lazily and then shared.
 */
package com.dratelio.android.app;

import com.dratelio.android.R;
import com.parse.Parse;
import com.parse.ParseObject;

import app.model.AppUser;
import app.model.CallRecord;
import app.model.Connection;
import app.model.Follow;
import app.model.Gift;
import app.model.LiveMessage;
import app.model.LiveStream;
import app.model.Message;
import app.model.Report;
import core.services.AppComponent;

/**
 * Registers the Parse classes and connects Parse to the server named in the settings.
 */
public class Application extends android.app.Application {

  /**
   * Stays null until onCreate runs, so getInstance returns null before the process has started the
   * app.
   */
  private static Application instance;
  private AppComponent appComponent;

  public static Application getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // Subclasses are registered before Parse.initialize, so queries and saves build the typed
    // model classes.
    ParseObject.registerSubclass(AppUser.class);
    ParseObject.registerSubclass(Message.class);
    ParseObject.registerSubclass(CallRecord.class);
    ParseObject.registerSubclass(Connection.class);
    ParseObject.registerSubclass(Report.class);
    ParseObject.registerSubclass(Gift.class);
    ParseObject.registerSubclass(LiveStream.class);
    ParseObject.registerSubclass(LiveMessage.class);
    ParseObject.registerSubclass(Follow.class);
    Parse.initialize(new Parse.Configuration.Builder(this)
        .applicationId(getString(R.string.parse_app_id))
        .clientKey(getString(R.string.parse_client_key))
        .server(getString(R.string.parse_server_url))
        .build());
  }

  public AppComponent getAppComponent() {
    // Built on the first call and reused by every later caller.
    if (appComponent == null) {
      appComponent = new AppComponent(this);
    }
    return appComponent;
  }
}
