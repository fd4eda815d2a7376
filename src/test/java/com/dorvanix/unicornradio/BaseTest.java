/*
 * Robolectric tests of the stored feed caches (design, channels, schedule, user, setup) and of the
 * server helpers against StationRule's server. They also cover the sliding menu library's drawable
 * lookup. Several tests read defaults first, so they rely on nothing being stored when they start.
 */
package com.dorvanix.unicornradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Schedule;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.jeremyfeinstein.slidingmenu.lib.DeprecateHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feed caches and design, server utilities, and the sliding menu's drawable lookup. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {
    @Rule
    public StationRule station = new StationRule();

    @Test
    public void cachedDesignDrivesTheTheme() {
        // Before any design is saved, a color key falls back to "#000000" and the logo banner
        // comes back empty.
        assertEquals("#000000", Desing.getDesingColor(Desing.MENU_COLOR));
        assertEquals("", Desing.logoBanner());
        Desing.saveInPrefrecenc("{\"theme_name\":\"light\",\"menu_color\":\"#7B1FA2\",\"logobanner\":\"http://x/logo.png\"}");
        assertTrue(Desing.isLightMode());
        assertEquals("#7B1FA2", Desing.getDesingColor(Desing.MENU_COLOR));
        // Keys missing from the saved JSON still fall back, so only menu_color changes.
        assertEquals("#000000", Desing.getDesingColor(Desing.TOP_BAR_COLOR));
        assertEquals("http://x/logo.png", Desing.logoBanner());

        // isLightMode() keeps its first answer in this field, so the field is cleared before the
        // dark theme is saved; otherwise the cached true would remain.
        Desing.isLightMode = null;
        Desing.saveInPrefrecenc("{\"theme_name\":\"dark\"}");
        assertFalse(Desing.isLightMode());
    }

    @Test
    public void channelCacheAndCurrentStation() throws Exception {
        // With nothing cached, the channel list parses as empty and the current station is index
        // 0.
        assertEquals(0, Channel.getJsonObject(Channel.getPreference()).length());
        assertEquals(0, Channel.getCurrentStation());
        Channel.saveInPrefrecenc("[{\"channel_name\":\"A\"},{\"channel_name\":\"B\"}]");
        // The station index picks an element of the cached array, so 1 is the second channel, "B".
        Channel.setCurrentStation(1);
        assertEquals("B", Channel.getJsonObject(Channel.getPreference()).getJSONObject(Channel.getCurrentStation()).getString(Channel.channel_name));
    }

    @Test
    public void charSetMapping() {
        assertEquals("iso-8859-2", Channel.getCharSet("ISO-8859-2"));
        assertEquals("utf-8", Channel.getCharSet("UTF-8"));
        assertEquals("windows-1251", Channel.getCharSet("CP1251"));
        assertEquals("windows-1254", Channel.getCharSet("KOI8-R"));
    }

    @Test
    public void scheduleDayLookup() throws Exception {
        String schedule = "{\"Monday\":[{\"channel_schedule\":[]}]}";
        // A day present in the schedule yields its array, here of length 1; an absent day yields
        // null, not an empty array.
        assertEquals(1, Schedule.getJsonObject(schedule, "Monday").length());
        assertNull(Schedule.getJsonObject(schedule, "Sunday"));
    }

    @Test
    public void userProfileFromLoginAnswer() throws Exception {
        JSONObject answer = new JSONObject("{\"name\":\"Ana\",\"app_user_id\":\"7\",\"email\":\"ana@example.org\","
                + "\"photo_url\":\"users.assets/7/me.jpg\",\"gender\":\"f\",\"country\":\"PT\",\"city\":\"Porto\",\"birthday\":\"2000-01-01\"}");
        UserDataModel user = new UserDataModel(answer);
        // The constructor copies the login answer's fields; keys missing from the JSON stay null,
        // as gender shows below.
        assertEquals("7", user.userID);
        assertEquals("Porto", user.city);
        // A relative photo_url is placed under the account's base address; a full address is kept
        // as it is.
        user.updatePhotoURL();
        assertEquals("http://www.appvendor.example/account/users.assets/7/me.jpg", user.profileURL);

        UserDataModel outside = new UserDataModel(new JSONObject("{\"photo_url\":\"http://cdn.example/me.jpg\"}"));
        outside.updatePhotoURL();
        assertEquals("http://cdn.example/me.jpg", outside.profileURL);
        assertNull(outside.gender);

        UserDataModel.saveUser(answer);
        assertEquals("Ana", new JSONObject(UserDataModel.getUserDataPreference()).getString("name"));
        // clearUser removes the stored JSON, so the preference then reads null.
        UserDataModel.clearUser();
        assertNull(UserDataModel.getUserDataPreference());
    }

    @Test
    public void chatRequestRateFromSetup() {
        // Without a saved setup the chat request rate is 10; a saved chat_request_rate replaces
        // it.
        assertEquals(10, AppSetup.getChatRequestRate());
        AppSetup.saveInPrefrecenc("{\"chat_request_rate\":3}");
        assertEquals(3, AppSetup.getChatRequestRate());
    }

    @Test
    public void serverUtilitiesFetchTheAccountFeeds() throws Exception {
        station.put("events.json", "[{\"title\":\"Fair\"}]");
        // getJsonWithAPI fetches the name plus ".json" from the account's versioned json folder
        // and returns the body text; a file the server lacks gives null.
        assertEquals("[{\"title\":\"Fair\"}]", ServerUtilities.getJsonWithAPI("events", AppController.getInstance()));
        assertNull(ServerUtilities.getJsonWithAPI("missing", AppController.getInstance()));
        assertTrue(ServerUtilities.checkUrlExist("http://www.radiohost.example/account/users.assets/42/json/v6.7/events.json"));
        assertFalse(ServerUtilities.checkUrlExist("http://unknown-host.example/"));
        // The version segment in the feed path checked above matches the value SERVER_API_VERSION
        // reports.
        assertEquals(6.7f, ServerUtilities.SERVER_API_VERSION(), 0.0001f);

        station.server.stop();
        // With the server stopped, the failed request returns null instead of throwing.
        assertNull(ServerUtilities.getJsonParsing("http://www.radiohost.example/account/users.assets/42/json/v6.7/events.json"));
    }

    @Test
    public void slidingMenuDrawableLookup() {
        // This is the sliding menu library's DeprecateHelper, not the app's class of the same
        // name; the mipmap launcher icon must come back as a bitmap drawable.
        assertTrue(DeprecateHelper.getDrawable(AppController.getInstance().getResources(), R.mipmap.ic_launcher) instanceof BitmapDrawable);
    }
}
