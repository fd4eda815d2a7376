package com.android.volley.error;

/** Stand-in for the Volley fork's authentication error. */
public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super(message);
    }
}
