package com.android.volley.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/** Stand-in for the Volley fork's image view that loads its picture from a URL. */
public class NetworkImageView extends ImageView {
    private int defaultImageResId;
    private int errorImageResId;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageResId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageResId = errorImage;
    }

    /**
     * Loads at once, unlike Volley, which waits until the view has been laid out.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageLoader.load(url, this, defaultImageResId, errorImageResId);
    }
}
