package com.google.android.gms.auth.api.signin;

import android.app.Activity;

/** Stand-in for Google sign-in's entry: hands out a client. */
public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // Options are ignored.
        return new GoogleSignInClient();
    }
}
