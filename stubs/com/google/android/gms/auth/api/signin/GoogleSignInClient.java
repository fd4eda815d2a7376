package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's client: no account is signed in here, so signing out has nothing to end. */
public class GoogleSignInClient {
    /**
     * Returns no Task, unlike the real method.
     */
    public void signOut() {
    }
}
