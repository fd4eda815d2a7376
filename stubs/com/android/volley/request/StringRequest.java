package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

/** Stand-in for the Volley fork's string request: the body as text. */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected String parseResponse(String body) {
        // Text is always UTF-8 here; Volley uses the response's charset header.
        return body;
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
