package com.android.volley.toolbox;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/** Stand-in for the Volley fork's image loader: hands the loading on to Picasso. */
public class ImageLoader {
    private final Context context;

    /**
     * Unlike Volley's ImageLoader, which is built from a RequestQueue and an ImageCache, this one
     * needs only a Context.
     */
    public ImageLoader(Context context) {
        this.context = context;
    }

    public void load(String url, ImageView view, int defaultImageResId, int errorImageResId) {
        if (url == null || url.isEmpty()) {
            Picasso.with(context).cancelRequest(view);
            if (defaultImageResId != 0) view.setImageResource(defaultImageResId);
            return;
        }
        RequestCreator request = Picasso.with(context).load(url);
        if (defaultImageResId != 0) request.placeholder(defaultImageResId);
        if (errorImageResId != 0) request.error(errorImageResId);
        request.into(view);
    }
}
