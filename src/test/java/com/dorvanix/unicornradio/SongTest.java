/*
 * Calls Song and Polls directly and catches each callback answer in the shared answer reference.
 * awaitAnswer waits for an answer and clears it, so the next call starts from null again.
 * Validation failures answer at once and are read with getAndSet without waiting, while network
 * answers arrive later. Two tests end by stopping the server to get the error answer.
 */
package com.dorvanix.unicornradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvanix.unicornradio.dataclass.Polls;
import com.dorvanix.unicornradio.dataclass.Song;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Song requests, likes and podcast reports, and poll answers. */
@RunWith(RobolectricTestRunner.class)
public class SongTest {
    @Rule
    public StationRule station = new StationRule();
    private final AtomicReference<String> answer = new AtomicReference<>();

    private String awaitAnswer() {
        StationRule.waitFor(() -> answer.get() != null);
        return answer.getAndSet(null);
    }

    @Test
    public void requestSongChecksItsFieldsThenReachesTheStation() {
        Song song = new Song();
        // A later call with an empty email and an artist reaches the network, so here the blank
        // artist is what answers empty; then "ana@" fails the email check.
        song.requestSong("Ana", "", " ", "Blue", "Unicorn Pop", answer::set);
        assertEquals("empty", answer.getAndSet(null));
        song.requestSong("Ana", "ana@", "Band", "Blue", "Unicorn Pop", answer::set);
        assertEquals("emailInvalid", answer.getAndSet(null));
        // Idling flushes queued work, so an empty post list proves that neither rejected request
        // was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(station.server.posts("process_request.php").isEmpty());

        song.requestSong("Ana", "ana@example.org", "Band", "Blue", "Unicorn Pop", answer::set);
        assertEquals("SUCCESS", awaitAnswer());
        Map<String, String> form = station.server.posts("process_request.php").get(0).fields;
        assertEquals("Band", form.get("song_artist"));
        assertEquals("Blue", form.get("song_name"));
        assertEquals("Unicorn Pop", form.get("channel_name"));
        assertEquals("42", form.get("user_id"));
        assertTrue(station.server.posts("process_request.php").get(0).https);

        station.server.stop();
        // The email is empty on purpose; the request passes validation, hits the stopped server
        // and must answer error.
        song.requestSong("Ana", "", "Band", "Blue", "Unicorn Pop", answer::set);
        assertEquals("error", awaitAnswer());
    }

    @Test
    public void likeSongReadsTheArtistImageFromEachShape() {
        String[] shapes = {
                "{\"data\":[{\"track\":{\"imageurl\":\"http://i/1.jpg\"}}]}",
                "{\"enclosure\":{\"url\":\"http://i/2.jpg\"}}",
                "{\"thumb_image\":\"http://i/3.jpg\"}",
                "{\"artist\":{\"image\":[{\"#text\":\"s\"},{\"#text\":\"m\"},{\"#text\":\"http://i/4.jpg\"}]}}",
                "{\"results\":[{\"artworkUrl100\":\"http://i/5.jpg\"}]}",
                "not json"};
        String[] images = {"http://i/1.jpg", "http://i/2.jpg", "http://i/3.jpg", "http://i/4.jpg", "http://i/5.jpg", ""};
        for (int i = 0; i < shapes.length; i++) {
            // A new Song for each shape, and post i belongs to shape i because each loop waits for
            // its answer before the next one starts. Input that is not JSON still posts, with an
            // empty image URL.
            new Song().likeSong("Blue", "Band", shapes[i], answer::set);
            assertEquals("SUCCESS", awaitAnswer());
            Map<String, String> form = station.server.posts("process_favourite_song.php").get(i).fields;
            assertEquals(images[i], form.get("artist_image_url"));
            assertEquals("Blue", form.get("song_name"));
        }
    }

    @Test
    public void podcastPlayIsReported() {
        // podcastPost takes no callback, so the test waits on the server's post count instead.
        new Song().podcastPost("77");
        StationRule.waitFor(() -> station.server.posts("process_podcasts.php").size() == 1);
        assertEquals("77", station.server.posts("process_podcasts.php").get(0).fields.get("song_id"));
    }

    @Test
    public void pollAnswerIsRecordedAndAnswered() throws Exception {
        // The first answer counts 1 for option 2; a null callback must still post, hence the wait
        // for two posts, and the third call reads 3.
        new Polls().answerPoll("5", "2", answer::set);
        assertEquals(1, new JSONObject(awaitAnswer()).getJSONObject("results").getInt("2"));
        new Polls().answerPoll("5", "2", null);
        StationRule.waitFor(() -> station.server.posts("process_polls.php").size() == 2);
        new Polls().answerPoll("5", "2", answer::set);
        assertEquals(3, new JSONObject(awaitAnswer()).getJSONObject("results").getInt("2"));
        assertEquals("42", station.server.posts("process_polls.php").get(0).fields.get("user_id"));

        station.server.stop();
        new Polls().answerPoll("5", "1", answer::set);
        assertEquals("error", awaitAnswer());
    }
}
