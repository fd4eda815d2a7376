/*
 * Robolectric tests that start GalleryActivity from an intent. Its "json" extra holds an array of
 * images with title, description and image_thumb_300, and its optional "position" picks the first
 * page shown. The pager's page views are checked directly, both for their captions and for the tap
 * that hides and shows them.
 */
package com.dorvanix.unicornradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gallery viewer opened from an intent. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public StationRule station = new StationRule();

    private static final String IMAGES = "[{\"title\":\"One\",\"description\":\"First\",\"image_thumb_300\":\"http://www.streamhub.example/account/users.assets/42/images/1.png\"},"
            + "{\"title\":\"Two\",\"description\":\"Second\",\"image_thumb_300\":\"http://www.streamhub.example/account/users.assets/42/images/2.png\"},"
            + "{\"title\":\"Three\",\"description\":\"Third\",\"image_thumb_300\":\"http://www.streamhub.example/account/users.assets/42/images/3.png\"}]";

    private static ViewPager open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the pager is filled
        // before this returns.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        return gallery.findViewById(R.id.galleryViewPager);
    }

    private static View page(ViewPager pager, String title) {
        // Pages are found by title because the pager's children are only the pages it has created,
        // in no fixed order by position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.imageTitleTextView)).getText().toString().equals(title)) return page;
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void opensOnThePositionAndATapTogglesTheCaptions() {
        ViewPager pager = open(new Intent().putExtra("json", IMAGES).putExtra("position", 1));
        assertEquals(1, pager.getCurrentItem());
        View page = page(pager, "Two");
        TextView description = page.findViewById(R.id.imageDescriptionTextView);
        assertEquals("Second", description.getText().toString());
        // One tap sets both captions INVISIBLE, so they keep their space; a second tap shows them
        // again.
        page.findViewById(R.id.galleryImageView).performClick();
        assertEquals(View.INVISIBLE, description.getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.imageTitleTextView).getVisibility());
        page.findViewById(R.id.galleryImageView).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
    }

    @Test
    public void withoutPositionOpensTheFirstPage() {
        ViewPager pager = open(new Intent().putExtra("json", IMAGES));
        // Without the position extra, the pager starts at index 0.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("First", ((TextView) page(pager, "One").findViewById(R.id.imageDescriptionTextView)).getText().toString());
    }

    @Test
    public void jsonThatIsNotAnArrayOpensWithoutPages() {
        // JSON that is an object, not an array, leaves the pager without an adapter instead of
        // crashing.
        assertNull(open(new Intent().putExtra("json", "{\"images\":1}")).getAdapter());
    }
}
