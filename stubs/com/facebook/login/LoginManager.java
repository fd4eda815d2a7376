package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for the Facebook SDK's login manager: logging out clears the current token. */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        // Only clears the token, not the profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
