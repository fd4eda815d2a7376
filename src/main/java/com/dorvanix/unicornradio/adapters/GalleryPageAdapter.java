/*
 * Shows a JSON array of gallery entries in a ViewPager, one page per entry, with a Picasso-loaded
 * image, a title and a scrollable description. The constructor reads the display size once, and
 * that size bounds each image's resize. Tapping an image toggles the title and description
 * together. getItemPosition returns POSITION_NONE, so every data-set change makes the pager
 * destroy and rebuild its pages instead of reusing them.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Point;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.font.FontHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPageAdapter extends PagerAdapter {

    JSONArray galleryJsonArray;
    Context context;
    LayoutInflater inflater;
    /**
     * Screen size in pixels, captured at construction and not updated afterwards.
     */
    int height, width;

    public GalleryPageAdapter(JSONArray galleryJsonArray, Context context) {
        this.context = context;
        this.galleryJsonArray = galleryJsonArray;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display wmDisplay = wm.getDefaultDisplay();
        Point size = new Point();
        wmDisplay.getSize(size);
        width = size.x;
        height = size.y;
    }

    @Override
    public int getCount() {
        return galleryJsonArray.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a root, then added at index 0 of the pager. The returned view is also
        // the key that isViewFromObject compares against.
        View view = inflater.inflate(R.layout.gallery_image_layout, null);
        ViewPager viewPager = (ViewPager) container;

        viewPager.addView(view, 0);

        ImageView imageView = view.findViewById(R.id.galleryImageView);
        final TextView titleTextView = view.findViewById(R.id.imageTitleTextView);
        final TextView descriptionTextView = view.findViewById(R.id.imageDescriptionTextView);

        FontHelper.applyRegularFontOnTextView(titleTextView);
        FontHelper.applyRegularFontOnTextView(descriptionTextView);

        try {
            JSONObject jsonObject = galleryJsonArray.getJSONObject(position);

            // The "image_thumb_300" URL is scaled to fit inside the screen with its aspect ratio
            // kept (centerInside).
            Picasso.with(context).load(jsonObject.getString("image_thumb_300"))
                    .resize(width, height)
                    .centerInside()
                    .into(imageView);
            titleTextView.setText(jsonObject.getString("title"));
            descriptionTextView.setText(jsonObject.getString("description"));

            // Lets a long description scroll inside its own TextView.
            descriptionTextView.setMovementMethod(new ScrollingMovementMethod());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title's visibility decides the new state for both views, so they always
                    // toggle together.
                    if (titleTextView.isShown()) {
                        titleTextView.setVisibility(View.INVISIBLE);
                        descriptionTextView.setVisibility(View.INVISIBLE);
                    } else {
                        titleTextView.setVisibility(View.VISIBLE);
                        descriptionTextView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (JSONException e) {
            // If any key is missing, the fields after it stay unset, but the page is still added
            // and returned.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Removes the page view that instantiateItem returned as its key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
