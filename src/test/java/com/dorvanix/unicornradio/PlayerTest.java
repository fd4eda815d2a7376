/*
 * Exercises the radio player on phone and tablet and the schedule search, with stations cached
 * through the rule and a schedule written into preferences by cacheSchedule. The phone test goes
 * from the mosaic to the player, switches stations through the recycler list, and then starts and
 * stops RadioService by hand through a service controller, because Robolectric only records
 * started services and does not run them. The tablet test checks that a mosaic tap retargets the
 * side player. The search test runs ScheduleAsyncTask directly and blocks on its result.
 */
package com.dorvanix.unicornradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Schedule;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** The radio player, the mosaic on a tablet, and ScheduleAsyncTask's search. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public StationRule station = new StationRule();

    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /** The same programs for every station on every day. */
    private static void cacheSchedule(String programs) {
        // Each of the seven day names maps to an array of three station entries, and every entry
        // holds the same programs. For programs P, Sunday becomes
        // "Sunday":[{"channel_schedule":P},{…},{…}], ending in a comma.
        StringBuilder json = new StringBuilder("{");
        for (String day : DAYS) {
            json.append('"').append(day).append("\":[");
            for (int station = 0; station < 3; station++) {
                json.append(station > 0 ? "," : "").append("{\"channel_schedule\":").append(programs).append('}');
            }
            json.append("],");
        }
        // The comma after Saturday's array needs one more member to form valid JSON, so "x":0
        // closes the object.
        Schedule.saveInPrefrecenc(json.append("\"x\":0}").toString());
    }

    private static String program(String start, String end, String title) {
        return "{\"start_time\":\"" + start + "\",\"end_time\":\"" + end + "\",\"title\":\"" + title + "\"}";
    }

    private static JSONObject search(int station) throws Exception {
        // execute(...).get() blocks the test thread until the task finishes; the result always
        // carries is_schedule, and a title when a program matched.
        return new ScheduleAsyncTask().execute(station).get();
    }

    @Test
    public void stationListSwitchesStationAndPlayStopDrivesTheRadio() throws Exception {
        StationRule.cacheStations();
        StationRule.noon();
        // The test expects Noon Show, the entry from 11:00 AM to 02:00 PM, to be current after
        // StationRule.noon, not Morning, which ends at 11:00 AM.
        cacheSchedule("[" + program("06:00 AM", "11:00 AM", "Morning") + "," + program("11:00 AM", "02:00 PM", "Noon Show") + "]");
        PhoneMainActivity main = Robolectric.setupActivity(PhoneMainActivity.class);
        ListView mosaic = (ListView) ScreensTest.open(main, R.id.btnNews).getView();
        mosaic.getAdapter().getView(0, null, mosaic).findViewById(R.id.channelImageView1).performClick();
        View player = ScreensTest.shown(main).getView();
        TextView program = player.findViewById(R.id.programNameTextView);
        StationRule.waitFor(() -> program.getText().toString().equals("Noon Show"));

        RecyclerView list = player.findViewById(R.id.stationRecyclerView);
        // A RecyclerView built outside a window has no view holders until it is measured and laid
        // out, and findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, Channel.getCurrentStation());
        assertEquals("C", ((TextView) player.findViewById(R.id.stationNameTextView)).getText().toString());

        Button play = player.findViewById(R.id.radioPlayButton);
        play.performClick();
        // getNextStartedService consumes the recorded intent, so each later call sees only starts
        // made after it.
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(RadioService.class.getName(), start.getComponent().getClassName());
        assertEquals("http://s.example:8002", start.getStringExtra(RadioService.STREAM_URL));
        // Running the service by hand is what makes it set isRadioPlaying; the activity's click
        // alone only records the intent.
        ServiceController<RadioService> radio = Robolectric.buildService(RadioService.class, start).create().startCommand(0, 1);
        StationRule.waitFor(() -> CommonCode.getInstance().isRadioPlaying);

        // Picking another station while playing starts the service again with that station's
        // stream URL.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("http://s.example:8001/b", shadowOf(main).getNextStartedService().getStringExtra(RadioService.STREAM_URL));

        // The second click on play stops the service, and destroy runs its teardown, which must
        // clear isRadioPlaying and turn the button back to play.
        play.performClick();
        assertEquals(RadioService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        radio.destroy();
        assertFalse(CommonCode.getInstance().isRadioPlaying);
        assertEquals(main.getString(R.string.play), play.getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletMosaicTapRetargetsThePlayerAndHidesTheMosaic() {
        StationRule.cacheStations();
        TabletMainActivity main = Robolectric.setupActivity(TabletMainActivity.class);
        View panel = main.findViewById(R.id.mosaicFrameLayout);
        main.findViewById(R.id.btnNews).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView mosaic = (ListView) main.getSupportFragmentManager().findFragmentByTag("MosaicFragment").getView();
        // Both panels must stand on the same background colour.
        assertEquals(Color.parseColor("#263238"), ScreensTest.backgroundUnder(mosaic));
        assertEquals(Color.parseColor("#263238"), ScreensTest.backgroundUnder(main.getRadioPlayerFragment().getView()));
        // The second image of row 0 is station index 1, so the player must show B, receive
        // position 1, and hide the mosaic panel.
        mosaic.getAdapter().getView(0, null, mosaic).findViewById(R.id.channelImageView2).performClick();
        RadioPlayerFragment player = main.getRadioPlayerFragment();
        assertEquals("B", ((TextView) player.getView().findViewById(R.id.stationNameTextView)).getText().toString());
        assertEquals(1, player.getArguments().getInt("position"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void scheduleSearchFindsTheCurrentProgramOrAnswersEmpty() throws Exception {
        // With no schedule cached yet, the search answers without a program.
        assertFalse(search(0).getBoolean("is_schedule"));
        StationRule.noon();
        // Of these four entries only Lunch, 11:00 AM to 01:00 PM, covers noon.
        cacheSchedule("[" + program("06:00 AM", "09:00 AM", "Early") + "," + program("09:00 AM", "11:00 AM", "Late Morning") + ","
                + program("11:00 AM", "01:00 PM", "Lunch") + "," + program("01:00 PM", "06:00 PM", "Afternoon") + "]");
        JSONObject hit = search(1);
        assertTrue(hit.getBoolean("is_schedule"));
        assertEquals("Lunch", hit.getString("title"));
        Locale device = Locale.getDefault();
        // The same answer under the Japanese default locale means the AM/PM times must be read
        // without depending on the device locale; finally restores the locale for later tests.
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals("Lunch", search(1).getString("title"));
        } finally {
            Locale.setDefault(device);
        }

        // A gap from 10:00 AM to 03:00 PM leaves noon uncovered, so the search must report no
        // schedule instead of the nearest program.
        cacheSchedule("[" + program("08:00 AM", "10:00 AM", "Before") + "," + program("03:00 PM", "05:00 PM", "After") + "]");
        assertFalse(search(1).getBoolean("is_schedule"));
    }
}
