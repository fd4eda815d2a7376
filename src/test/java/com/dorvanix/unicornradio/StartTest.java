/*
 * Each test gets a fresh station server from StationRule, runs the splash through launch until it
 * finishes, and inspects the intent it started. The tests cover which main activity is chosen and
 * that the served feeds end up in the app's cached preferences. They also check that a stopped
 * server still leads to the main screen.
 */
package com.dorvanix.unicornradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.dataclass.RSS;
import com.dorvanix.unicornradio.dataclass.Schedule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The launcher caches the station's feeds and opens the main screen for the device. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StationRule station = new StationRule();

    /**
     * Returns null when the splash finished without starting anything; waitFor fails the test if
     * it never finishes within ten seconds.
     */
    private Intent launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        StationRule.waitFor(() -> splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void splashCachesFeedsAndOpensPhoneHome() throws Exception {
        // The files must be in place before launch, since the splash fetches them from the server
        // when it starts.
        station.put("design.json", "{\"theme_name\":\"light\"}")
                .put("serverview.json", "[{\"channel_name\":\"One\"}]")
                .put("schedule.json", "{\"Monday\":[]}")
                .put("events.json", "[{\"title\":\"Fair\"}]")
                .put("rss.json", "[{\"rss_name\":\"News\"}]")
                .put("app_setup.json", "{\"chat_request_rate\":4}");
        Intent next = launch();
        assertEquals(PhoneMainActivity.class.getName(), next.getComponent().getClassName());
        // Each assertion reads a cached value back through its dataclass getter, not from the
        // server, so it proves the splash stored it.
        assertTrue(Desing.isLightMode());
        assertEquals("One", Channel.getJsonObject(Channel.getPreference()).getJSONObject(0).getString("channel_name"));
        assertEquals("{\"Monday\":[]}", Schedule.getPreference());
        assertEquals("Fair", new Events().getJsonObject().getJSONObject(0).getString("title"));
        assertEquals("News", RSS.getJsonObject(RSS.getPreference()).getJSONObject(0).getString(RSS.rss_name));
        assertEquals(4, AppSetup.getChatRequestRate());

        PhoneMainActivity main = Robolectric.buildActivity(PhoneMainActivity.class, next).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
    }

    @Test
    public void serverDownStillOpensTheMainScreenWithTheCache() throws Exception {
        // The cache is filled before the server goes down, so this checks that a failed fetch
        // keeps the old value instead of clearing it.
        Channel.saveInPrefrecenc("[{\"channel_name\":\"Cached\"}]");
        station.server.stop();
        assertEquals(PhoneMainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("Cached", Channel.getJsonObject(Channel.getPreference()).getJSONObject(0).getString("channel_name"));
    }

    /**
     * The sw600dp qualifier applies to the whole test and is enough for the launcher to choose the
     * tablet screen.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletOpensTabletMainScreen() {
        Intent next = launch();
        assertEquals(TabletMainActivity.class.getName(), next.getComponent().getClassName());
        TabletMainActivity main = Robolectric.buildActivity(TabletMainActivity.class, next).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
        // The tablet screen also holds a radio player fragment, whose view must already be
        // created.
        assertNotNull(main.getRadioPlayerFragment().getView());
    }
}
