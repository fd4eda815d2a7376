package com.android.volley;

import com.android.volley.error.VolleyError;

/** Stand-in for the Volley fork's callbacks. */
public class Response {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }
}
