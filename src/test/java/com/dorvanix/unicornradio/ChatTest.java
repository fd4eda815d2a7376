/*
 * Robolectric tests that run ChatFragment inside PhoneMainActivity against StationRule's server,
 * plus ChatAdapter's date and time labels. Before each test the server holds twelve messages, the
 * default zone is GMT, the clock is 24-hour, the poll rate is 1 and a chat user is saved, and
 * every expected count follows from that seed. Several tests hold AsyncTask work so fetches run
 * late or in a chosen order, then check that no polling Timer thread is left.
 */
package com.dorvanix.unicornradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvanix.unicornradio.adapters.ChatAdapter;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Chat;
import com.dorvanix.unicornradio.dataclass.ChatItem;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.ChatFragment;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** The chat of a signed-in user, the chat calls, and ChatAdapter's date and time rules. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public StationRule station = new StationRule();
    /**
     * Built fresh for each test and destroyed after it, so each chat starts in a new activity.
     */
    private ActivityController<PhoneMainActivity> host;
    private PhoneMainActivity main;
    private ChatFragment chat;

    @Before
    public void seedChat() throws Exception {
        StringBuilder seed = new StringBuilder("[");
        for (int i = 1; i <= 12; i++) {
            // Message ids and text numbers run from 1 to 12. Odd ones come from one user and even
            // ones from another, and message i is sent at minute i, so message 3 is at minute 03.
            seed.append(i > 1 ? "," : "").append("{\"message_id\":\"").append(i).append("\",\"name\":\"").append(i % 2 == 0 ? "Ben" : "Cleo")
                    .append("\",\"profile_img\":\"\",\"message\":\"Message ").append(i).append("\",\"date_time\":\"2020-01-05 10:")
                    .append(String.format("%02d", i)).append(":00\"}");
        }
        station.put("chat.json", seed.append("]").toString());
        // The seed times are GMT; with GMT as the default zone the adapter shows them unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        Desing.saveInPrefrecenc("{\"theme_name\":\"dark\",\"background_color\":\"#222222\"}");
        AppSetup.saveInPrefrecenc("{\"clock_type_24\":\"1\",\"chat_request_rate\":1}");
        // Saves the chat user whose profile id the ban test later targets.
        Chat.saveUserInPreference("Ana", "", "p-ana");
        host = Robolectric.buildActivity(PhoneMainActivity.class).setup();
        main = host.get();
    }

    @After
    public void closeChat() {
        host.destroy();
    }

    private void showChat(String loggedInWith) {
        chat = new ChatFragment();
        Bundle arguments = new Bundle();
        // The boolean argument, keyed by a login preference, tells the fragment which sign-in it
        // came from.
        arguments.putBoolean(loggedInWith, true);
        chat.setArguments(arguments);
        // Added to the back stack so a sign-out or popBackStack can remove just the chat.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, chat).addToBackStack("CHAT").commit();
        // Runs the pending commit so the fragment's view exists before the caller looks it up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ChatAdapter openChat(String loggedInWith) {
        showChat(loggedInWith);
        // The chat first shows a page of 10, the newest ten of the twelve seeded messages.
        return loaded(10);
    }

    private ChatAdapter loaded(int count) {
        ListView list = chat.getView().findViewById(R.id.chatListView);
        // Waits on the adapter and its count because loading is asynchronous and each reload sets
        // a new adapter.
        StationRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return (ChatAdapter) list.getAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void send(String message) {
        ((EditText) chat.getView().findViewById(R.id.chatEditText)).setText(message);
        chat.getView().findViewById(R.id.chatSendbbutton).performClick();
    }

    @Test
    public void messagesLoadOldestFirstAndASentMessageComesBack() {
        ChatAdapter adapter = openChat(Chat.PREFERENCE_FACEBOOK_IS_LOGGED_IN);
        // Rows run oldest first: with 12 seeded and 10 shown, row 0 is message 12 - 10 + 1 = 3,
        // odd, so it is from the first user, sent at 10:03.
        View first = adapter.getView(0, null, null);
        assertEquals("Cleo", text(first, R.id.usernameTextView));
        assertEquals("Message 3", text(first, R.id.messageTextView));
        assertEquals("10:03", text(first, R.id.sentAtTextView));
        assertEquals("Message 12", adapter.getItem(9).getMessage());

        // A blank message must not be posted; the single post counted below shows it was dropped.
        send("   ");
        send("Hello station");
        // A successful send reloads the chat with a new adapter, so the old adapter being replaced
        // marks the reload.
        StationRule.waitFor(() -> ((ListView) chat.getView().findViewById(R.id.chatListView)).getAdapter() != adapter);
        ChatAdapter reloaded = loaded(10);
        assertEquals("Hello station", reloaded.getItem(9).getMessage());
        assertEquals("Ana", reloaded.getItem(9).getName());
        assertEquals(1, station.server.posts("process_chat.php").size());
        // With the Facebook sign-in, the post carries profile_type "0".
        assertEquals("0", station.server.posts("process_chat.php").get(0).fields.get("profile_type"));
        assertEquals("42", station.server.posts("process_chat.php").get(0).fields.get("user_id"));
    }

    @Test
    public void bannedProfileSeesTheAlert() {
        openChat(Chat.PREFERENCE_FACEBOOK_IS_LOGGED_IN);
        // The server now refuses posts from the saved profile id, and the fragment must show the
        // chat_error message.
        station.server.ban("p-ana");
        send("Let me in");
        StationRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.chat_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void blockHidesTheUserAndReportReachesTheServer() {
        ChatAdapter adapter = openChat(Chat.PREFERENCE_FACEBOOK_IS_LOGGED_IN);
        // Row 0 is message 3 from the odd-numbered user; item 1 of the options list blocks that
        // user.
        adapter.getView(0, null, null).findViewById(R.id.imgReport).performClick();
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 1, 1);
        // Of messages 3 to 12, only the even ones (4, 6, 8, 10 and 12) remain, so the reload holds
        // 5.
        ChatAdapter reloaded = loaded(5);
        for (int i = 0; i < reloaded.getCount(); i++) {
            assertEquals("Ben", reloaded.getItem(i).getName());
        }
        StationRule.waitFor(() -> station.server.posts("report_chat_user.php").size() == 1);
        // The report carries the message id of the tapped row, 3.
        assertEquals("3", station.server.posts("report_chat_user.php").get(0).fields.get("chat_id"));
    }

    @Test
    public void pullToRefreshPagesOlderMessagesInAtTheTop() {
        openChat(Chat.PREFERENCE_FACEBOOK_IS_LOGGED_IN);
        // A refresh pages in the two older seeded messages, so the 12 rows start with message 1
        // and message 3 moves to row 2.
        chat.onRefresh();
        ChatAdapter adapter = loaded(12);
        assertEquals("Message 1", adapter.getItem(0).getMessage());
        assertEquals("Message 3", adapter.getItem(2).getMessage());
    }

    /** Another listener's message reaches the station, so the chat's last-message time changes. */
    private static void daraSaysHiAll() {
        HashMap<String, String> message = new HashMap<>();
        message.put("name", "Dara");
        message.put("profile_id", "p-dara");
        message.put("message", "Hi all");
        message.put("user_id", "42");
        // Posted straight through Chat, not through the fragment, so the chat can learn of it only
        // by polling; the answer is ignored.
        Chat.sendChatMessage(message, response -> { });
    }

    @Test
    public void pollingPicksUpAnotherUsersMessage() {
        openChat(Chat.PREFERENCE_FACEBOOK_IS_LOGGED_IN);
        daraSaysHiAll();
        ListView list = chat.getView().findViewById(R.id.chatListView);
        // The list keeps its page size of 10, now ending with the polled message.
        StationRule.waitFor(() -> list.getAdapter().getCount() == 10 && ((ChatItem) list.getAdapter().getItem(9)).getName().equals("Dara"));
    }

    @Test
    public void settingsPanelTogglesFromTheMenuAndGoogleSignOutPopsTheChat() {
        openChat(Chat.PREFERENCE_GOOGLE_IS_LOGGED_IN);
        View panel = chat.getView().findViewById(R.id.logutLinearLayout);
        // With the Google sign-in, the Facebook login button and the settings button stay hidden.
        assertEquals(View.GONE, chat.getView().findViewById(R.id.facebookLoginButton).getVisibility());
        assertEquals(View.GONE, chat.getView().findViewById(R.id.chatSettingImageButton).getVisibility());
        shadowOf(main).clickMenuItem(R.id.action_right_bar);
        // Advances the main looper by a second so any delayed work from the menu click has run
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(main).clickMenuItem(R.id.action_right_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());

        chat.getView().findViewById(R.id.googleLogoutButton).performClick();
        // Here the negative button carries on with the sign-out; afterwards the chat is popped and
        // the home screen shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chat.isAdded());
        assertEquals(HomeFragment.class, ScreensTest.shown(main).getClass());
    }

    @Test
    public void chatCallsReachTheServer() {
        AtomicReference<String> answer = new AtomicReference<>();
        HashMap<String, String> message = new HashMap<>();
        message.put("name", "Ana");
        message.put("profile_id", "p-ana");
        message.put("message", "Hi");
        message.put("user_id", "42");
        Chat.sendChatMessage(message, answer::set);
        StationRule.waitFor(() -> answer.get() != null);
        assertEquals("SUCCESS", answer.get());
        // A successful send answers "SUCCESS", and the post reaches the server over https.
        assertTrue(station.server.posts("process_chat.php").get(0).https);

        HashMap<String, String> user = new HashMap<>();
        user.put("name", "Ana");
        Chat.postUserToServer(user);
        StationRule.waitFor(() -> station.server.posts("process_chat_user.php").size() == 1);
        assertTrue(station.server.posts("process_chat_user.php").get(0).https);

        station.server.stop();
        answer.set(null);
        Chat.sendChatMessage(message, answer::set);
        // With the server stopped, the callback still fires, with "error".
        StationRule.waitFor(() -> answer.get() != null);
        assertEquals("error", answer.get());
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread "Timer-" followed by a number, so this collects the
            // live timers.
            if (thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        return timers;
    }

    /** Fails if a polling timer started since "before" is still running once the chat is gone. */
    private static void assertNoPollingLeft(Set<Thread> before) throws InterruptedException {
        for (Thread timer : timerThreads()) {
            // join waits at most three seconds for each new timer; one still running stays in the
            // set and fails the equality check.
            if (!before.contains(timer)) timer.join(3000);
        }
        assertEquals(before, timerThreads());
    }

    private void openChatWithFetchesHeld(List<Runnable> held) {
        // From here on, runnables handed to AsyncTask are stored instead of run, so the test
        // decides when each fetch happens.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        showChat(Chat.PREFERENCE_FACEBOOK_IS_LOGGED_IN);
    }

    @Test
    public void leavingWhileTheChatLoadsLeavesNoCrashAndNoPolling() throws Exception {
        Set<Thread> before = timerThreads();
        List<Runnable> held = new ArrayList<>();
        openChatWithFetchesHeld(held);
        // The send is posted while the first load is still held, and the chat is removed before
        // any held fetch runs.
        send("Bye");
        main.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chat.isAdded());
        StationRule.waitFor(() -> station.server.posts("process_chat.php").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is copied first because running a held task may add more to the same list.
        new ArrayList<>(held).forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // Late results must neither crash the detached fragment nor leave a Timer running.
        assertNoPollingLeft(before);
    }

    @Test
    public void overlappingFetchesLeaveOnePollingTimerThatStopsWithTheChat() throws Exception {
        Set<Thread> before = timerThreads();
        List<Runnable> held = new ArrayList<>();
        openChatWithFetchesHeld(held);
        send("Hello station");
        // Two fetches are held: the first load and the reload the send starts.
        StationRule.waitFor(() -> held.size() == 2);
        new ArrayList<>(held).forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        // After both finish, popping the chat must stop whichever poller they started.
        assertNoPollingLeft(before);
    }

    @Test
    public void aSendAndAPollThatOverlapShowEachMessageOnce() {
        openChat(Chat.PREFERENCE_FACEBOOK_IS_LOGGED_IN);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // The poll sees the new time and starts a full load; the send starts another before it ends.
        daraSaysHiAll();
        // The send waits until the poll's load is queued, so the two loads overlap.
        StationRule.waitFor(() -> held.size() == 1);
        send("Hello station");
        StationRule.waitFor(() -> held.size() == 2);
        new ArrayList<>(held).forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = chat.getView().findViewById(R.id.chatListView);
        // After both loads finish, there must still be ten rows with each new message once, the
        // polled one before the sent one.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Hi all", ((ChatItem) list.getAdapter().getItem(8)).getMessage());
        assertEquals("Hello station", ((ChatItem) list.getAdapter().getItem(9)).getMessage());
    }

    @Test
    public void facebookSignOutAfterReturningToTheChatPopsOnlyTheChat() {
        // The back stack becomes BELOW, CHAT, ABOVE; popping ABOVE returns to the chat.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, new Fragment()).addToBackStack("BELOW").commit();
        openChat(Chat.PREFERENCE_FACEBOOK_IS_LOGGED_IN);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, new Fragment()).addToBackStack("ABOVE").commit();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isAdded());
        // Signing out must pop only the chat's entry, leaving BELOW as the one entry counted
        // below.
        LoginManager.getInstance().logOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chat.isAdded());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static ChatItem item(String gmt) {
        ChatItem item = new ChatItem();
        // The date is given in GMT, the zone the adapter converts from.
        item.setJson_date(gmt);
        item.setMessage("m");
        return item;
    }

    @Test
    public void adapterDateLabelsAndLocalTime() {
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        // From here on, local time is two hours ahead of GMT.
        TimeZone.setDefault(new SimpleTimeZone(2 * 3600000, "GMT+2"));
        List<ChatItem> items = new ArrayList<>();
        items.add(item(gmt.format(new Date(now))));
        items.add(item(gmt.format(new Date(now - 86400000L))));
        items.add(item("2020-01-05 23:30:00"));
        ChatAdapter adapter = new ChatAdapter(items, null);
        // Today's message shows no date label; one from 24 hours earlier is labelled with the
        // yesterday string.
        assertEquals(View.INVISIBLE, adapter.getView(0, null, null).findViewById(R.id.dateTextView).getVisibility());
        assertEquals(main.getString(R.string.yesterday), text(adapter.getView(1, null, null), R.id.dateTextView));
        View older = adapter.getView(2, null, null);
        // 23:30 GMT is 01:30 the next day in GMT+2, so the label shows that next day in
        // day.month.two-digit-year form.
        assertEquals("06.01.20", text(older, R.id.dateTextView));
        assertEquals("01:30", text(older, R.id.sentAtTextView));

        // A saved 12-hour setting changes the time text; the AM marker's case may vary, so both
        // cases are accepted.
        AppSetup.saveInPrefrecenc("{\"clock_type_24\":\"0\"}");
        assertTrue(text(adapter.getView(2, null, null), R.id.sentAtTextView).matches("01:30 (AM|am)"));
    }
}
