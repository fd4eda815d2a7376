/*
 * Keeps the signed-in listener's email in one static field that any code in the app can read.
 */
package com.dorvanix.unicornradio;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
    // Email of the signed-in listener; empty while nobody is signed in.
    public static String USER_EMAIL = "";
}
