/*
 * Gives the Parse current user as an AppUser, read again on every call.
 */
package core.services;

import com.parse.ParseUser;

import app.model.AppUser;

/**
 * The signed-in user.
 */
public class SessionStore {

  public AppUser getCurrentUser() {
    return (AppUser) ParseUser.getCurrentUser();
  }
}
