/*
 * A JUnit rule whose before gives each test a new temporary data folder with account folder 42 and
 * starts a station server on it. It also clears static app state that would leak between tests.
 * after stops the server and restores the default time zone. The static helpers noon,
 * cacheStations and waitFor work without an instance of the rule.
 */
package com.dorvanix.unicornradio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stationserver.StationServer;

/**
 * Starts the station server on loopback with the test's own small data for account 42 (the
 * app's R.string.username), and resets the app's process-wide state between tests.
 */
public class StationRule extends ExternalResource {
    public File account;
    public StationServer server;

    @Override
    protected void before() throws Throwable {
        // The folder is new for each test and never deleted here, so files from one test never
        // reach the next.
        File data = Files.createTempDirectory("station").toFile();
        account = new File(data, "42");
        account.mkdirs();
        server = new StationServer(data);
        server.start();
        Desing.isLightMode = null;
        // logoBanner is private, so it is cleared by reflection; renaming the field makes this
        // throw NoSuchFieldException and fails every test.
        java.lang.reflect.Field logoBanner = Desing.class.getDeclaredField("logoBanner");
        logoBanner.setAccessible(true);
        logoBanner.set(null, null);
        CommonCode.getInstance().isRadioPlaying = false;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    @Override
    protected void after() {
        server.stop();
        TimeZone.setDefault(timeZone);
    }

    /**
     * Captured when the rule is constructed, before any test calls noon, so after can undo that
     * change.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    /** Sets the default time zone so that the local time of day is about noon. */
    public static void noon() {
        // The offset is noon minus the UTC time of day. At 09:00 UTC sinceMidnight is 32400000, so
        // the offset is 10800000 (+3 h) and local time reads 12:00; at 18:00 UTC the offset is −6
        // h.
        long sinceMidnight = System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - sinceMidnight), "Noon"));
    }

    /** Stations A, B and C (C with no mountpoint) and a dark design, cached as the splash caches them. */
    public static void cacheStations() {
        Desing.saveInPrefrecenc("{\"theme_name\":\"dark\",\"background_color\":\"#263238\",\"logobanner\":\"http://www.streamhub.example/logo.png\"}");
        Channel.saveInPrefrecenc("[{\"channel_name\":\"A\",\"server_link\":\"http://s.example:8000\",\"mountpoint\":\"a\",\"bg_image\":\"http://www.streamhub.example/s.png\",\"thumb_102\":\"\"},"
                + "{\"channel_name\":\"B\",\"server_link\":\"http://s.example:8001\",\"mountpoint\":\"b\",\"bg_image\":\"http://www.streamhub.example/s.png\",\"thumb_102\":\"\"},"
                + "{\"channel_name\":\"C\",\"server_link\":\"http://s.example:8002\",\"bg_image\":\"http://www.streamhub.example/s.png\",\"thumb_102\":\"\"}]");
    }

    /** Puts a file in the account's data folder, as the station would publish it. */
    public StationRule put(String name, String content) throws Exception {
        // The name may contain subfolders, hence mkdirs on the parent; an existing file is
        // overwritten, and returning this lets calls chain.
        File file = new File(account, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks already due without moving the clock, and the condition is
            // tested after each idle, polling every 20 ms of real time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }
}
