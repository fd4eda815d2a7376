/*
 * Shows a swipeable gallery: it reads a JSON array string and a start index from the launching
 * intent, gives the parsed array to GalleryPageAdapter as the ViewPager's adapter, then moves the
 * pager to that index.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.dorvanix.unicornradio.adapters.GalleryPageAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryActivity extends Activity {
    GalleryPageAdapter galleryPageAdapter;
    ViewPager galleryViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        this.galleryViewPager = findViewById(R.id.galleryViewPager);
        String json = getIntent().getStringExtra("json");
        // The start index falls back to 0 when the intent carries no "position" extra.
        int position = getIntent().getIntExtra("position", 0);
        try {
            JSONArray jsonArray = new JSONArray(json);
            this.galleryPageAdapter = new GalleryPageAdapter(jsonArray, this);
            this.galleryViewPager.setAdapter(this.galleryPageAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This call comes after the try block, so it runs whether or not the JSON was parsed.
        this.galleryViewPager.setCurrentItem(position);
    }
}
