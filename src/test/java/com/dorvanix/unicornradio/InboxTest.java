/*
 * Drives the inbox screen inside a phone main activity against the station server that the rule
 * holds. Each screen test fills the name, email and message fields through send, clicks send, and
 * then checks the toast, whether the fragment stayed, and which form reached the server. The
 * recording tests skip the system dialog by handing the permission result to the activity
 * directly, and one of them swaps in a MediaRecorder shadow that fails. The last two tests call
 * the upload task and the bitmap helper on their own, without the screen.
 */
package com.dorvanix.unicornradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvanix.unicornradio.assets.BitmapHelper;
import com.dorvanix.unicornradio.assets.MultiPostAsyncTask;
import com.dorvanix.unicornradio.fragments.InboxFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import stationserver.StationServer;

/** A listener's message to the station, its checks, and the upload helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InboxTest {
    /**
     * A fresh station for each test; its server keeps every post so assertions can read the form
     * fields, the uploaded files and whether the post came over HTTPS.
     */
    @Rule
    public StationRule station = new StationRule();
    private PhoneMainActivity main;
    private InboxFragment inbox;

    @Before
    public void openInbox() {
        main = Robolectric.setupActivity(PhoneMainActivity.class);
        inbox = new InboxFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, inbox).addToBackStack("INBOX").commit();
        // Fragment commits are asynchronous, so idling the main looper runs this one; without it
        // inbox.getView() would still be null when a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * All three fields are set before the click because the checks and the post both start from
     * the click; callers that expect a server answer must wait afterwards.
     */
    private void send(String name, String email, String message) {
        ((EditText) inbox.getView().findViewById(R.id.nameEditText)).setText(name);
        ((EditText) inbox.getView().findViewById(R.id.emailEditText)).setText(email);
        ((EditText) inbox.getView().findViewById(R.id.messageEditText)).setText(message);
        inbox.getView().findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void messageReachesTheStationAndTheScreenCloses() {
        send("Ana", "ana@example.org", "Love the show");
        // The post runs off the main thread, so the test waits until the fragment is gone, which
        // the success path does and the failure path does not.
        StationRule.waitFor(() -> !inbox.isAdded());
        assertEquals(main.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
        Map<String, String> form = station.server.posts("process-inbox.php").get(0).fields;
        assertEquals("Ana", form.get("name"));
        assertEquals("ana@example.org", form.get("listener_email"));
        assertEquals("Love the show", form.get("message"));
        assertEquals("42", form.get("user_id"));
        assertTrue(station.server.posts("process-inbox.php").get(0).https);
    }

    @Test
    public void eachCheckShowsItsToastAndSendsNothing() {
        // Each call trips one check: a whitespace-only name with an empty email is reported as
        // missing name or email, a blank message is rejected next, and "ana@example", with no
        // domain suffix, fails the email check.
        send(" ", "", "Hi");
        assertEquals(main.getString(R.string.name_email_miss), ShadowToast.getTextOfLatestToast());
        send("Ana", "ana@example.org", " ");
        assertEquals(main.getString(R.string.no_inbox_input), ShadowToast.getTextOfLatestToast());
        send("Ana", "ana@example", "Hi");
        assertEquals(main.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        // Idling flushes any queued work, so an empty post list afterwards means none of the three
        // rejected sends let a request through.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(station.server.posts("process-inbox.php").isEmpty());
        assertTrue(inbox.isAdded());
    }

    @Test
    public void serverDownShowsTheFailureAndKeepsTheScreen() {
        // Stopping the server first makes the send fail, so the failure toast appears and the
        // screen must stay added.
        station.server.stop();
        send("Ana", "ana@example.org", "Hello");
        StationRule.waitFor(() -> main.getString(R.string.message_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(inbox.isAdded());
    }

    /**
     * Grants the three permissions in the shadow application, then hands the result to the
     * activity as if the dialog had returned. It returns the record label, which reads stop when
     * recording started and record when it did not.
     */
    private String grantRecording() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(main.getApplication()).grantPermissions(permissions);
        main.onRequestPermissionsResult(3, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return recordLabel();
    }

    private String recordLabel() {
        return ((TextView) inbox.getView().findViewById(R.id.recordTextView)).getText().toString();
    }

    @Test
    public void grantedRecordPermissionReachesTheInboxAndStartsRecording() {
        assertEquals(main.getString(R.string.stop), grantRecording());
    }

    /** A recorder whose prepare fails when told to, and whose stop fails as when nothing was recorded yet. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        /**
         * Static because Robolectric creates the shadow instance itself; the test flips the flag
         * between two attempts in one test.
         */
        static boolean failPrepare;

        @Implementation
        @Override
        protected void prepare() {
            // prepare declares no IOException, so sneakyThrow is the way to raise that checked
            // exception from here.
            if (failPrepare) InboxTest.<RuntimeException>sneakyThrow(new IOException("folder not writable"));
            super.prepare();
        }

        @Implementation
        @Override
        protected void stop() {
            // Every stop fails, so any stop the inbox makes after a good start has to cope with an
            // exception.
            throw new RuntimeException("stop failed");
        }
    }

    /**
     * Erasure turns the cast to T into a no-op, and the caller fixes T as RuntimeException, so a
     * checked exception leaves a method that has no throws clause for it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable checked) throws T {
        throw (T) checked;
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void recorderFailuresLeaveTheInboxReadyToRecordAndSend() {
        // The first attempt fails in prepare and the label must stay on record; the second
        // succeeds and shows stop; the click after that meets the failing stop, and the inbox must
        // still reset the label and keep send enabled.
        FailingRecorder.failPrepare = true;
        assertEquals(main.getString(R.string.record), grantRecording());
        FailingRecorder.failPrepare = false;
        assertEquals(main.getString(R.string.stop), grantRecording());
        inbox.getView().findViewById(R.id.recordStopButton).performClick();
        assertEquals(main.getString(R.string.record), recordLabel());
        assertTrue(inbox.getView().findViewById(R.id.sendButton).isEnabled());
    }

    @Test
    public void multiPostCarriesAFilePartWhole() throws Exception {
        byte[] audio = new byte[200000];
        // A fixed seed makes the bytes repeat from run to run; the byte-for-byte comparison below
        // checks that the multipart body carried the whole file.
        new Random(7).nextBytes(audio);
        File file = File.createTempFile("record", ".mp3");
        Files.write(file.toPath(), audio);
        Map<String, String> params = new HashMap<>();
        // The params map carries the target under url, a text field, and, under audio, a file path
        // that the task uploads as a file part.
        params.put("url", "http://www.radioapp.example/account/process-inbox.php");
        params.put("name", "Ana");
        params.put("audio", file.getPath());
        AtomicReference<String> answer = new AtomicReference<>();
        new MultiPostAsyncTask(new MultiPostAsyncTask.MultiPostListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String response) {
                answer.set(response);
            }
        }).execute(params);
        // The task answers on its listener, so the test waits for a non-null response before
        // reading the server's posts.
        StationRule.waitFor(() -> answer.get() != null);
        StationServer.Post post = station.server.posts("process-inbox.php").get(0);
        assertEquals("Ana", post.fields.get("name"));
        assertArrayEquals(audio, post.files.get("audio"));
    }

    @Test
    public void bitmapHelperDecodesALargeImageSmaller() throws Exception {
        File file = File.createTempFile("large", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The test expects each side divided by four, 1600/4 = 400 and 1200/4 = 300, which still
        // covers the requested 300 by 200.
        Bitmap small = BitmapHelper.decodeSampledBitmapFromResource(file.getPath(), 300, 200);
        assertNotNull(small);
        assertEquals(400, small.getWidth());
        assertEquals(300, small.getHeight());
    }
}
