/*
 * Starts RadioService through a service controller and waits until it reports playing. It then
 * switches the sleep and alarm preferences on, sends the sleep broadcast, and checks the toast,
 * the stop request for the service and the reset preferences.
 */
package com.dorvanix.unicornradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.SleepReciever;
import com.dorvanix.unicornradio.common.CommonCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The sleep timer's broadcast stops the radio. */
@RunWith(RobolectricTestRunner.class)
public class SleepTest {
    @Rule
    public StationRule station = new StationRule();

    @Test
    public void sleepBroadcastStopsThePlayingRadioAndResetsTheTimer() {
        AppController app = AppController.getInstance();
        Intent stream = new Intent(app, RadioService.class).putExtra(RadioService.STREAM_URL, "http://www.streamhub.example:8000/pop");
        ServiceController<RadioService> radio = Robolectric.buildService(RadioService.class, stream).create().startCommand(0, 1);
        StationRule.waitFor(() -> CommonCode.getInstance().isRadioPlaying);
        // commit writes synchronously, so the receiver reads these values and not the defaults.
        app.getSharedPreferences("AlarmClockActivity", 0).edit().putLong("sleepLong", 60000).putBoolean("sleepSwitch", true).commit();
        app.getSharedPreferences("Alarm", Context.MODE_PRIVATE).edit().putBoolean("AlarmKey", true).commit();

        app.sendBroadcast(new Intent(app, SleepReciever.class));
        // The receiver's work is not done when sendBroadcast returns, so the test waits for the
        // toast.
        StationRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Sleep activate", ShadowToast.getTextOfLatestToast());
        // The receiver only asks to stop the service; Robolectric records that request without
        // running teardown, so destroy runs it and the playing flag must then clear.
        assertEquals(RadioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SharedPreferences sleep = app.getSharedPreferences("AlarmClockActivity", 0);
        assertEquals(0, sleep.getLong("sleepLong", -1));
        assertFalse(sleep.getBoolean("sleepSwitch", true));
        assertFalse(app.getSharedPreferences("Alarm", Context.MODE_PRIVATE).getBoolean("AlarmKey", true));
        radio.destroy();
        assertFalse(CommonCode.getInstance().isRadioPlaying);
    }
}
