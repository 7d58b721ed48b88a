/*
 * Robolectric tests for the chats list on AC_MAIN's messages tab, for AC_CHAT, for
 * ONLINE_NOTIFICATION_WORKER's polling and for the tab and launcher badges, all for user 1001 with
 * a stored token. Messages reach the app either through a swipe-to-refresh pull or through a
 * worker run started by the WorkManager test driver. Results are checked in the messages table
 * with a raw count query, in LAST_MESSAGE_RECEIVED_ID, in the chat rows, in posted notifications
 * and in badge broadcasts. The helpers run pending frames on the main looper before reading
 * RecyclerView children, because rows only exist after layout.
 */
package com.norrovik.almaali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.tabs.TabLayout;
import com.norrovik.school.ACTIVITIES.AC_CHAT;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.WORKERS.ONLINE_NOTIFICATION_WORKER;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import adapters.TabPagerAdapter;
import database.ChatEntity;
import database.MessageEntity;

/** The chats tab, AC_CHAT, background polling and the messages-tab badge, for user 1001. */
public class MessagesTest extends AppTestBase {
    // User 1001 gets messages 1 and 6 from 501, 2 (to "-1") from 500 and 3 from 502.
    private static final String MATH = "أ. عبدالرحمن - معلم الرياضيات";
    /**
     * Sender 500's name, which is also used for the type-1 chat in
     * messagesTabCountFollowsStoredChats.
     */
    private static final String OFFICE = "إدارة المدرسة";
    /**
     * Sender 502's name, which tappingAChatOpensItsSender expects in the sender_name extra.
     */
    private static final String CLASS = "أ. نورة - مشرفة الصف";
    /**
     * Set by openChatsTab or by messagesTabCountFollowsStoredChats. tappingAChatOpensItsSender and
     * chatShowsTheSendersMessagesAndDeletesTheSelected read the intents this activity starts.
     */
    private AC_MAIN main;

    @Before
    public void signIn() {
        // A stored token is needed for pulls and polling to send anything, as
        // pullWithoutTokenSendsNothing and pollingWithoutTokenFails show.
        prefs.edit().putString("REF_USER_ID", "1001").putString("TOKEN_ID", "token-1001").apply();
        // A launcher that takes badge broadcasts, so the app's badge count can be read.
        ComponentName launcher = new ComponentName("test.launcher", "test.launcher.BadgeReceiver");
        // Without a receiver for BADGE_COUNT_UPDATE, the badge broadcasts that badges reads might
        // never be sent.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    @Test
    public void pullStoresNewMessagesAndListsTheirChats() throws Exception {
        View tab = openChatsTab();
        // Before any pull, the empty-state card is shown.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.card_no_data).getVisibility());
        refresh(tab.findViewById(R.id.swipeToRefresh));
        waitFor(() -> prefs.contains("LAST_MESSAGE_RECEIVED_ID"));
        // "6" is the highest id among the four messages received.
        assertEquals("6", prefs.getString("LAST_MESSAGE_RECEIVED_ID", ""));
        assertEquals(4, countMessages("1001"));
        // The messages form three rows, one per sender. The math teacher's row shows 2 unread, for
        // messages 1 and 6.
        waitFor(() -> rows(tab).size() == 3 && texts(row(tab, MATH)).contains("2"));
        assertEquals(View.GONE, tab.findViewById(R.id.card_no_data).getVisibility());
    }

    @Test
    public void chatsShowAgainInTheTabsViewMadeAgain() throws Exception {
        openChatsWithMessages();
        Fragment chats = ((TabPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager1)).getAdapter()).getItem(0);
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching destroys the fragment's view and attaching creates it again. The rows must
        // come back from the stored chats.
        fm.beginTransaction().detach(chats).commitNow();
        fm.beginTransaction().attach(chats).commitNow();
        waitFor(() -> rows(chats.requireView()).size() == 3);
    }

    @Test
    public void pullLeavesThePollingRequestInFlight() throws Exception {
        View tab = openChatsTab();
        ONLINE_NOTIFICATION_WORKER worker = TestWorkerBuilder.from(app, ONLINE_NOTIFICATION_WORKER.class, Runnable::run).build();
        FutureTask<ListenableWorker.Result> polling = new FutureTask<>(worker::doWork);
        new Thread(polling).start();
        // The worker's request is now waiting for the main looper. The pull below runs while that
        // request is still open.
        Thread.sleep(500); // its answer waits for the main looper
        refresh(tab.findViewById(R.id.swipeToRefresh));
        waitFor(polling::isDone);
        // Polling still succeeds, so the pull did not cancel the request that was already in
        // flight.
        assertTrue(polling.get() instanceof ListenableWorker.Result.Success);
    }

    @Test
    public void pullWithoutTokenSendsNothing() throws Exception {
        View tab = openChatsTab();
        // Removing the token only after startup keeps AC_MAIN from fetching a new one.
        prefs.edit().remove("TOKEN_ID").apply(); // after start: AC_MAIN fetches one when none is stored
        refresh(tab.findViewById(R.id.swipeToRefresh));
        settle();
        assertEquals(0, countMessages("1001"));
        assertFalse(prefs.contains("LAST_MESSAGE_RECEIVED_ID"));
    }

    @Test
    public void tappingAChatOpensItsSender() throws Exception {
        View tab = openChatsWithMessages();
        row(tab, CLASS).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(AC_CHAT.class.getName(), chat.getComponent().getClassName());
        assertEquals("502", chat.getStringExtra("sender_id"));
        assertEquals(CLASS, chat.getStringExtra("sender_name"));
        // The extras identify the sender and carry message type 2.
        assertEquals(2, chat.getByteExtra("message_type", (byte) 0));
    }

    @Test
    public void deletingAChatRemovesItAndItsMessages() throws Exception {
        View tab = openChatsWithMessages();
        row(tab, MATH).performLongClick();
        // The long-press sheet's delete row has the id bs_delete_student, followed by a
        // confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_delete_student).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(tab).size() == 2);
        assertFalse(texts(tab).contains(MATH));
        // Deleting the chat also deletes its two messages, so 4 messages become 2.
        assertEquals(2, countMessages("1001"));
    }

    @Test
    public void chatShowsTheSendersMessagesAndDeletesTheSelected() throws Exception {
        View tab = openChatsTab();
        // Polling posts notifications. Opening the chat below must clear them.
        runPolling();
        waitFor(() -> rows(tab).size() == 3);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
        row(tab, MATH).performClick();
        AC_CHAT chat = Robolectric.buildActivity(AC_CHAT.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        RecyclerView list = chat.findViewById(R.id.reyclerview_message_list);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(texts(list).contains("أحمد متميز في الرياضيات هذا الأسبوع."));
        // A long click starts selection and shows the count "1". A plain click then adds the
        // second message, and the count becomes "2".
        list.getChildAt(0).performLongClick();
        frames();
        assertTrue(texts(chat.getWindow().getDecorView()).contains("1"));
        list.getChildAt(1).performClick();
        frames();
        assertTrue(texts(chat.getWindow().getDecorView()).contains("2"));
        chat.findViewById(R.id.action_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "تمت عملية الحذف بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> chat.findViewById(R.id.card_no_data).getVisibility() == View.VISIBLE);
        // The two deleted messages were the math teacher's, so 2 of the 4 remain.
        assertEquals(2, countMessages("1001"));
    }

    @Test
    public void studentChatShowsThatStudentsMessagesWithSenders() throws Exception {
        openChatsWithMessages();
        // Opened by stu_id rather than sender_id, the chat lists that student's messages across
        // senders and shows each sender's name.
        Intent intent = new Intent(app, AC_CHAT.class).putExtra("message_type", (byte) 2)
                .putExtra("stu_id", 2023100101L).putExtra("stu_name", "أحمد").putExtra("sender_name", "الرسائل الخاصة بالطالب");
        AC_CHAT chat = Robolectric.buildActivity(AC_CHAT.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.reyclerview_message_list);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(texts(list).contains(MATH));
        assertTrue(texts(list).contains("تم رصد درجة الاختبار، أحسن أحمد."));
    }

    @Test
    public void chatOpensAtTheFirstMessageAfterTheLastRead() throws Exception {
        List<MessageEntity> stored = new ArrayList<>();
        // Message i has the date i seconds after the epoch, so the list keeps insertion order.
        // Messages 0 to 11 are marked 'y' and 12 to 19 'f'.
        for (int i = 0; i < 20; i++)
            stored.add(new MessageEntity(String.valueOf(i + 1), (byte) 2, (byte) 1, "501", "0", "0", MATH, "1001", "0",
                    i < 12 ? 'y' : 'f', "رسالة " + i, "text", new Date(i * 1000L), new Date(), 'f', 'f', 'f', 'f'));
        offMain(() -> { for (MessageEntity m : stored) db().messageDao().insert(m); return null; });
        Intent intent = new Intent(app, AC_CHAT.class).putExtra("message_type", (byte) 2).putExtra("sender_id", "501").putExtra("sender_name", MATH);
        AC_CHAT chat = Robolectric.buildActivity(AC_CHAT.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.reyclerview_message_list);
        waitFor(() -> list.getChildCount() > 0);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        // The first message marked 'f' is at position 12, and the list opens there.
        assertEquals(12, lm.findFirstVisibleItemPosition());
    }

    @Test
    public void pollingStoresNotifiesAndBadges() throws Exception {
        // The activity is closed before polling, so badge broadcasts come from the worker and not
        // from the chats tab.
        startAndCloseApp();
        runPolling();
        assertEquals(4, countMessages("1001"));
        assertEquals("6", prefs.getString("LAST_MESSAGE_RECEIVED_ID", ""));
        assertEquals(Set.of(CLASS, MATH, OFFICE), notificationTitles());
        // Message 6, the fourth: the notification counts it with the three before.
        assertEquals(4, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(501).number);
        waitFor(() -> badges().contains(4));
    }

    @Test
    public void pollingSkipsTheNotificationOfTheOpenChat() throws Exception {
        startAndCloseApp();
        Robolectric.buildActivity(AC_CHAT.class, new Intent(app, AC_CHAT.class).putExtra("message_type", (byte) 2)
                .putExtra("sender_id", "501").putExtra("sender_name", MATH)).setup();
        runPolling();
        assertEquals(4, countMessages("1001"));
        // With the math teacher's chat open, polling stores that sender's messages but posts no
        // notification for them.
        assertEquals(Set.of(CLASS, OFFICE), notificationTitles());
    }

    @Test
    public void pollingWithoutTokenFails() throws Exception {
        prefs.edit().remove("TOKEN_ID").apply();
        ONLINE_NOTIFICATION_WORKER worker = TestWorkerBuilder.from(app, ONLINE_NOTIFICATION_WORKER.class, Runnable::run).build();
        assertTrue(offMain(worker::doWork) instanceof ListenableWorker.Result.Failure);
    }

    @Test
    public void messagesTabCountFollowsStoredChats() throws Exception {
        // No openChatsTab here, because the badge is read straight from the tab's custom view.
        main = Robolectric.buildActivity(AC_MAIN.class).setup().get();
        TextView badge = ((TabLayout) main.findViewById(R.id.tabLayout1)).getTabAt(0).getCustomView().findViewById(R.id.badge_counter);
        settle();
        assertEquals(View.GONE, badge.getVisibility());
        offMain(() -> {
            db().chatDao().insert(new ChatEntity((byte) 2, "501", "1001", MATH, "", 3, "", new Date()));
            db().chatDao().insert(new ChatEntity((byte) 2, "502", "1001", CLASS, "", 2, "", new Date()));
            db().chatDao().insert(new ChatEntity((byte) 1, "500", "1001", OFFICE, "", 7, "", new Date()));
            // Only type-2 chats of 1001 count toward the badge: 3 + 2 = 5. The type-1 chat's 7 and
            // user 1002's 9 are left out.
            db().chatDao().insert(new ChatEntity((byte) 2, "501", "1002", MATH, "", 9, "", new Date()));
            return null;
        });
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("5", badge.getText().toString());
    }

    @Test
    public void lastReceivedIdIsTheHighestNumber() throws Exception {
        // A stored message with id "10" is higher than any id the server sends.
        offMain(() -> { db().messageDao().insert(new MessageEntity("10", (byte) 2, (byte) 1, "501", "0", "0", MATH, "1001", "0",
                'f', "", "text", new Date(), new Date(), 'f', 'f', 'f', 'f')); return null; });
        View tab = openChatsTab();
        refresh(tab.findViewById(R.id.swipeToRefresh));
        waitFor(() -> prefs.contains("LAST_MESSAGE_RECEIVED_ID"));
        // "10" wins over the server's "6", so ids are compared as numbers. A string comparison
        // would have picked "6".
        assertEquals("10", prefs.getString("LAST_MESSAGE_RECEIVED_ID", ""));
    }

    /** Starts AC_MAIN signed in and shows the messages tab (pager position 0); returns the tab's view. */
    private View openChatsTab() {
        main = Robolectric.buildActivity(AC_MAIN.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager1);
        // Selecting position 0 makes the pager create the chats fragment's view before requireView
        // reads it.
        pager.setCurrentItem(0);
        View tab = ((TabPagerAdapter) pager.getAdapter()).getItem(0).requireView();
        frames();
        return tab;
    }

    /** The chats tab after a pull has stored user 1001's four messages. */
    private View openChatsWithMessages() throws Exception {
        View tab = openChatsTab();
        refresh(tab.findViewById(R.id.swipeToRefresh));
        waitFor(() -> prefs.contains("LAST_MESSAGE_RECEIVED_ID") && rows(tab).size() == 3);
        return tab;
    }

    /** Runs pending frames (layout, animations) on the main looper. */
    private void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<View> rows(View tab) {
        // Only laid-out children are returned, which are the visible rows and not every adapter
        // item.
        frames();
        RecyclerView list = tab.findViewById(R.id.RV);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private View row(View tab, String name) {
        for (View r : rows(tab)) if (texts(r).contains(name)) return r;
        // Failing with the sender's name makes a missing row easy to spot in the test output.
        throw new AssertionError("no row for " + name);
    }

    /** AC_MAIN schedules the polling; closed, its chats tab no longer sets the launcher badge. */
    private void startAndCloseApp() {
        Robolectric.buildActivity(AC_MAIN.class).setup().pause().stop().destroy();
    }

    /** Runs the periodic work AppInitializer scheduled, as WorkManager would once online. */
    private void runPolling() throws Exception {
        // Takes the first entry under the unique name, the single periodic request that AC_MAIN
        // schedules at startup.
        UUID id = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ONLINE_NOTIFICATION_WORKER").get().get(0).getId();
        offMain(() -> {
            // The worker blocks on answers delivered to the main looper, so this runs through
            // offMain and not on the main thread.
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(id);
            return null;
        });
    }

    private Set<String> notificationTitles() {
        Set<String> titles = new HashSet<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        return titles;
    }

    /** The counts sent to the launcher's badge so far. */
    private List<Integer> badges() {
        List<Integer> counts = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) counts.add(i.getIntExtra("badge_count", -1));
        return counts;
    }

    private App_DB db() {
        return App_DB.getInstance(app);
    }

    private int countMessages(String user) throws Exception {
        return offMain(() -> {
            // A COUNT query always returns exactly one row, so moveToFirst always finds a value.
            // The cursor is closed even if the read throws.
            try (Cursor c = db().query("SELECT COUNT(*) FROM messages WHERE receiverId = ?", new Object[]{user})) {
                c.moveToFirst();
                return c.getInt(0);
            }
        });
    }
}
