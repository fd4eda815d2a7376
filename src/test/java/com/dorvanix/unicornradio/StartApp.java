/*
 * Replays the app's launch under Robolectric against a live station server. The splash runs until
 * it finishes, and the intent it starts picks the tablet or phone main screen. A switch on the
 * open property then clicks a button, swaps in a fragment or starts the gallery. settle advances
 * the main looper and real time, then the visible texts are listed and the decor view is drawn to
 * a PNG. The server is stopped even when a step throws.
 */
package com.dorvanix.unicornradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Chat;
import com.dorvanix.unicornradio.fragments.ChatFragment;
import com.dorvanix.unicornradio.fragments.InboxFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stationserver.StationServer;

/**
 * The start command (start.sh), not a test: starts the station server with the sample station,
 * launches the app as a user does (phone, or tablet with -Ddevice=tablet), optionally opens a
 * screen (-Dopen=stations|events|news|youtube|chat|inbox|gallery; -Dsay=TEXT sends it in the
 * chat), prints what the screen shows and writes a screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String device = System.getProperty("device", "phone");
        String open = System.getProperty("open", "home");
        // The station.data property must be set: a null path makes the File constructor throw
        // NullPointerException before any server starts.
        StationServer server = new StationServer(new File(System.getProperty("station.data")));
        server.start();
        // Gives every data source an empty media description, since Robolectric's media player
        // shadow rejects a source it has no information for.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        if (device.equals("tablet")) {
            // The leading plus adds to the current configuration, and it is set before any
            // activity is built so the splash already sees the large screen.
            RuntimeEnvironment.setQualifiers("+sw600dp-w1024dp-h768dp");
        }
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            StationRule.waitFor(splash::isFinishing);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Picked by class-name suffix; a splash that started nothing leaves next null and this
            // line throws.
            Class<? extends Activity> main = next.getComponent().getClassName().endsWith("TabletMainActivity")
                    ? TabletMainActivity.class : PhoneMainActivity.class;
            Activity screen = Robolectric.buildActivity(main, next).setup().get();
            // The open values reach view ids with other names: stations clicks btnNews, events
            // btnTV, news btnRadio and youtube btnEvents. home and unknown values leave the first
            // screen as it is.
            switch (open) {
                case "stations": screen.findViewById(R.id.btnNews).performClick(); break;
                case "events": screen.findViewById(R.id.btnTV).performClick(); break;
                case "news": screen.findViewById(R.id.btnRadio).performClick(); break;
                case "youtube": screen.findViewById(R.id.btnEvents).performClick(); break;
                case "chat":
                    Chat.saveUserInPreference("Listener", "", "start-listener");
                    Bundle arguments = new Bundle();
                    arguments.putBoolean(Chat.PREFERENCE_FACEBOOK_IS_LOGGED_IN, true);
                    show(screen, new ChatFragment(), arguments);
                    break;
                case "inbox": show(screen, new InboxFragment(), new Bundle()); break;
                case "gallery":
                    // Passes the first gallery's images to a new GalleryActivity at position 0. An
                    // empty list throws JSONException, and screen now points at the gallery, so
                    // the texts and picture come from it.
                    String galleries = ServerUtilities.getJsonWithAPI("gallery", AppController.getInstance());
                    String images = new JSONArray(galleries).getJSONObject(0).getJSONArray("images").toString();
                    screen = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("json", images).putExtra("position", 0)).setup().get();
                    break;
                default:
            }
            // Transactions committed by show also run here, since they execute on the main looper.
            settle();
            if (open.equals("chat") && System.getProperty("say") != null) {
                ((EditText) screen.findViewById(R.id.chatEditText)).setText(System.getProperty("say"));
                screen.findViewById(R.id.chatSendbbutton).performClick();
                settle();
            }
            StringBuilder shown = new StringBuilder();
            View root = screen.getWindow().getDecorView();
            collectTexts(root, shown);
            File picture = new File("target/start-" + device + "-" + open + ".png");
            // Sized from the laid-out decor view; a zero width or height makes createBitmap throw
            // IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Real pixels are drawn because the class runs with native graphics.
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("\n=== " + screen.getClass().getSimpleName() + " (" + device + ", " + open + ") ===\n" + shown
                    + "screenshot: " + picture.getAbsolutePath() + "\n");
        } finally {
            server.stop();
        }
    }

    /**
     * Replaces whatever the main frame holds; commit only schedules the transaction, which runs
     * when the main looper is next drained.
     */
    private static void show(Activity screen, Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        ((AppCompatActivity) screen).getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFrameLayout, fragment).addToBackStack(null).commit();
    }

    // Lets the screen's background work and images arrive
    private static void settle() throws InterruptedException {
        // Thirty rounds of 100 ms make three seconds. idleFor moves the main looper's clock so
        // delayed posts fire, and the real sleep lets background threads finish and post their
        // answers.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) return;
        // Buttons and edit fields are TextViews too, so their labels and contents are listed;
        // empty texts add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
