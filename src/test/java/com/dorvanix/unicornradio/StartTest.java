package com.dorvanix.unicornradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J1: the launcher caches the station's feeds and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StationRule station = new StationRule();

    @Test
    public void splashCachesFeedsAndOpensPhoneHome() throws Exception {
        station.put("design.json", "{\"theme_name\":\"light\"}")
                .put("serverview.json", "[{\"channel_name\":\"One\"}]");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        StationRule.waitFor(() -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PhoneMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Desing.isLightMode());
        assertEquals("One", Channel.getJsonObject(Channel.getPreference()).getJSONObject(0).getString("channel_name"));

        PhoneMainActivity main = Robolectric.buildActivity(PhoneMainActivity.class, next).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
    }
}
