package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

/** Stand-in for the Facebook SDK's entry: the application's context. */
public class FacebookSdk {
    public static Context getApplicationContext() {
        // Skips the real SDK's check that it was initialized.
        return ActivityThread.currentApplication();
    }
}
