/*
 * Walks the phone main activity's screens. The helpers shown and open idle the main looper so
 * fragment transactions commit, then return the fragment in the main frame, and backgroundUnder
 * reads the colour a view sits on. The tests cover the home buttons and back navigation, the
 * station mosaic and its return button, how the mosaic adapter packs stations into rows, the
 * events and RSS lists read from cached preferences, and the YouTube grid fed by a station file.
 * PlayerTest reuses all three helpers.
 */
package com.dorvanix.unicornradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvanix.unicornradio.adapters.MosaicAdapter;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.dataclass.RSS;
import com.dorvanix.unicornradio.fragments.EventListFragment;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RssFeedsFragments;
import com.dorvanix.unicornradio.fragments.YouTubeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home, the mosaic, events, RSS feeds and YouTube programs on the phone. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public StationRule station = new StationRule();

    static Fragment shown(PhoneMainActivity main) {
        // Clicks only queue fragment transactions; idling first makes the returned fragment the
        // one that is really in the frame.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    static Fragment open(PhoneMainActivity main, int button) {
        // The button is looked up in the currently shown fragment's view, so it must belong to
        // that fragment.
        shown(main).getView().findViewById(button).performClick();
        return shown(main);
    }

    /** The colour of the nearest background that the view stands on. */
    static int backgroundUnder(View view) {
        // Some ancestor must have a background and it must be a ColorDrawable; reaching a view
        // with no parent would throw NullPointerException, and another drawable type would throw
        // ClassCastException.
        while (view.getBackground() == null) {
            view = (View) view.getParent();
        }
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void homeButtonsOpenTheirScreensAndBackReturnsHome() {
        PhoneMainActivity main = Robolectric.setupActivity(PhoneMainActivity.class);
        // A PopupMenu's menu serves only as an empty container for the activity to fill; on the
        // home screen item 0 must be hidden and item 3 shown.
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertFalse(menu.getItem(0).isVisible());
        assertTrue(menu.getItem(3).isVisible());
        // The three arrays pair by index, so btnNews must open MosaicFragment under the app name
        // and btnTV EventListFragment under "Events Calendar". After each screen, back must return
        // to HomeFragment with the app name as title.
        int[] buttons = {R.id.btnNews, R.id.btnTV, R.id.btnRadio, R.id.btnEvents};
        Class<?>[] screens = {MosaicFragment.class, EventListFragment.class, RssFeedsFragments.class, YouTubeFragment.class};
        String[] titles = {main.getString(R.string.app_name), "Events Calendar", main.getString(R.string.news_and_reviews), main.getString(R.string.Youtube)};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i], open(main, buttons[i]).getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle().toString());
            main.getOnBackPressedDispatcher().onBackPressed();
            assertEquals(HomeFragment.class, shown(main).getClass());
            assertEquals(titles[0], main.getSupportActionBar().getTitle().toString());
        }
        open(main, R.id.btnTV);
        // The action_home menu item must return home from a screen other than home.
        shadowOf(main).clickMenuItem(R.id.action_home);
        assertEquals(HomeFragment.class, shown(main).getClass());
    }

    @Test
    public void mosaicTapOpensThePlayerAndTheMosaicButtonReturns() {
        StationRule.cacheStations();
        PhoneMainActivity main = Robolectric.setupActivity(PhoneMainActivity.class);
        ListView mosaic = (ListView) open(main, R.id.btnNews).getView();
        assertEquals(Color.parseColor("#263238"), backgroundUnder(mosaic));
        // Row 0's second image is station index 1, named B.
        mosaic.getAdapter().getView(0, null, mosaic).findViewById(R.id.channelImageView2).performClick();
        Fragment player = shown(main);
        assertEquals("B", ((TextView) player.getView().findViewById(R.id.stationNameTextView)).getText().toString());
        // The mosaic button lives in the activity, not in the fragment; it shows only while the
        // player was reached from the mosaic.
        View mosaicButton = main.findViewById(R.id.mosaicButton);
        assertEquals(View.VISIBLE, mosaicButton.getVisibility());
        mosaicButton.performClick();
        assertEquals(MosaicFragment.class, shown(main).getClass());
        assertEquals(View.GONE, mosaicButton.getVisibility());
        ((ListView) shown(main).getView()).getAdapter().getView(1, null, null).findViewById(R.id.channelImageView1).performClick();
        assertEquals("C", ((TextView) shown(main).getView().findViewById(R.id.stationNameTextView)).getText().toString());
        main.getOnBackPressedDispatcher().onBackPressed();
        // Going back from this player must leave the button hidden.
        assertEquals(View.GONE, mosaicButton.getVisibility());
    }

    @Test
    public void mosaicRowsOfTwoWithAnOddCount() throws Exception {
        StationRule.cacheStations();
        PhoneMainActivity main = Robolectric.setupActivity(PhoneMainActivity.class);
        // The three cached stations pack into rows of two: 3 stations give 2 rows, the second
        // holding one.
        MosaicAdapter adapter = new MosaicAdapter(main, Channel.getJsonObject(Channel.getPreference()));
        assertEquals(2, adapter.getCount());
        assertEquals(2, adapter.getItem(0).length);
        assertEquals(1, adapter.getItem(1).length);
        View row = adapter.getView(1, null, null);
        assertEquals("C", ((TextView) row.findViewById(R.id.channelTextView1)).getText().toString());
        // The empty slot is INVISIBLE rather than GONE, so it still takes its space and C keeps a
        // half-width cell.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.channelImageView2).getVisibility());
    }

    @Test
    public void eventsAndRssListsShowTheCachedItems() {
        // The events list shows two-line rows, title in text1 and date in text2, in the cached
        // order.
        new Events().saveInPreference("[{\"title\":\"Fair\",\"date_of_event\":\"2027-07-10\"},{\"title\":\"Gig\",\"date_of_event\":\"2027-08-02\"}]");
        RSS.saveInPrefrecenc("[{\"rss_name\":\"Station News\"},{\"rss_name\":\"Reviews\"}]");
        PhoneMainActivity main = Robolectric.setupActivity(PhoneMainActivity.class);
        ListView events = (ListView) open(main, R.id.btnTV).getView();
        assertEquals(2, events.getAdapter().getCount());
        View row = events.getAdapter().getView(1, null, events);
        assertEquals("Gig", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("2027-08-02", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        main.getOnBackPressedDispatcher().onBackPressed();
        ListView feeds = (ListView) open(main, R.id.btnRadio).getView();
        // The feed adapter's items are the rss_name strings themselves.
        assertEquals("Reviews", feeds.getAdapter().getItem(1));
    }

    @Test
    public void youTubeGridShowsProgramsAndPlayOpensThePromo() throws Exception {
        // The first program is a YouTube promo with start time 30; the second is a plain video
        // whose start time is not a number.
        station.put("youtube.json", "[{\"program_id\":\"1\",\"program_name\":\"Sessions\",\"program_image\":\"\",\"program_image_small\":\"\",\"program_new\":true,"
                + "\"program_promo_type\":\"youtube\",\"program_promo\":\"abc\",\"youtube_start_time\":\"30\"},"
                + "{\"program_id\":\"2\",\"program_name\":\"Recap\",\"program_image\":\"\",\"program_image_small\":\"\",\"program_new\":false,"
                + "\"program_promo_type\":\"video\",\"program_promo\":\"http://v.example/recap.mp4\",\"youtube_start_time\":\"x\"}]");
        PhoneMainActivity main = Robolectric.setupActivity(PhoneMainActivity.class);
        GridView grid = (GridView) open(main, R.id.btnEvents).getView();
        // The grid loads its programs in the background, so the test waits until an adapter is
        // set.
        StationRule.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Sessions", ((TextView) first.findViewById(R.id.programTextView)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.newTextView).getVisibility());
        first.findViewById(R.id.programImageView).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The YouTube promo opens a watch URL built from program_promo as v and youtube_start_time
        // as t with a seconds suffix.
        assertEquals("https://www.youtube.com/watch?v=abc&t=30s", view.getDataString());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.programImageView).performClick();
        // A video promo opens program_promo unchanged, and the start time "x" is not used.
        assertEquals("http://v.example/recap.mp4", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
