/*
 * Robolectric tests that drive AC_MAIN and the screens it opens: the three tabs and the messages
 * badge, sign-in by user id or phone, sign-out, the FAB and drawer actions, the token-refresh and
 * notification work, and cache clearing. Each test first writes REF_USER_ID through open, which
 * controls whether AC_MAIN starts signed in or signed out, and then builds the activity fully set
 * up. The tests then tap views and check shared preferences, the Room tables, the intents started,
 * the dialogs shown and WorkManager's unique work. Database and worker calls go through offMain,
 * and results that arrive later are awaited with waitFor or settle.
 */
package com.norrovik.almaali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.norrovik.school.ACTIVITIES.AC_LOGIN;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_OK;
import com.norrovik.school.ACTIVITIES.AC_SEND_NOTES;
import com.norrovik.school.ACTIVITIES.AC_SYS__PAR_ABS_BOOK;
import com.norrovik.school.ACTIVITIES.AC_SYS__PAR_ACC_BOOK;
import com.norrovik.school.ACTIVITIES.AC_SYS__PAR_GRADE_MONTH;
import com.norrovik.school.ACTIVITIES.AC_SYS__PAR_GRADE_SEM;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.WORKERS.FCM_TOKEN_REFRESH_WORKER;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import adapters.TabPagerAdapter;
import app.home.StudentListFragment;
import app.home.WelcomeFragment;
import database.ChatEntity;
import fragments.AddStudentFragment;

public class MainScreenTest extends AppTestBase {

    /**
     * The user id is written before the activity is built, so AC_MAIN already sees it during
     * setup. apply updates the in-memory preferences at once, so setup reads the new value even
     * though the disk write comes later. A value of "-1" opens the signed-out state.
     */
    private ActivityController<AC_MAIN> open(String userId) {
        prefs.edit().putString("REF_USER_ID", userId).apply();
        return Robolectric.buildActivity(AC_MAIN.class).setup();
    }

    /**
     * Clicks the tab's own view, so the selection goes through TabLayout's click handling as a
     * user tap would. getTabAt returns null for an index past the tab count, which would throw
     * here.
     */
    private static void tapTab(AC_MAIN main, int i) {
        ((TabLayout) main.findViewById(R.id.tabLayout1)).getTabAt(i).view.performClick();
    }

    private static View tabView(AC_MAIN main, int i, int id) {
        // Every tab has a custom view holding tab_label, tab_icon and badge_counter. Index 0 is
        // the messages tab and index 2 is the home tab.
        return ((TabLayout) main.findViewById(R.id.tabLayout1)).getTabAt(i).getCustomView().findViewById(id);
    }

    private static Menu drawer(AC_MAIN main) {
        // performIdentifierAction on this menu runs an item's handler without opening the drawer.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** What AC_MAIN put into par_sys_tab_container, or null while the pager's own page is there. */
    private static Fragment shownInTab1(AC_MAIN main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.par_sys_tab_container);
    }

    private boolean shows(Activity a, String text) {
        // contains compares whole strings, so the text must match one view's full text, not part
        // of it.
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    private int storedStudents() {
        // Counts stored students across all users, so a count of 0 after sign-out means the table
        // was emptied and not just filtered.
        return offMain(() -> App_DB.getInstance(app).studentDao().getAll().size());
    }

    private List<WorkInfo> work(String name) throws Exception {
        // The lookup returns one entry for each request enqueued under the name. A size that stays
        // at 1 after a second start therefore shows that no second request was added.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
    }

    /** The worker blocks on Volley, which answers on the main looper: run it off the main thread. */
    private ListenableWorker.Result doWork(FCM_TOKEN_REFRESH_WORKER worker) {
        return offMain(worker::doWork);
    }

    private void addChat(String user, int unread) {
        // Every chat is inserted with type 2 and sender "S1", with the given unread count for the
        // given user. The callable returns null only because offMain needs a value.
        offMain(() -> {
            App_DB.getInstance(app).chatDao().insert(new ChatEntity((byte) 2, "S1", user, "إدارة", "مرحبا", unread, "", new Date()));
            return null;
        });
    }

    /** The texts set on the messages tab's badge from now on. */
    private static List<String> badgeTexts(AC_MAIN main) {
        // The listener only records changes made after this call, so earlier texts are never
        // captured. Tests therefore call it just before the step whose effect they check.
        List<String> set = new ArrayList<>();
        ((TextView) tabView(main, 0, R.id.badge_counter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged receives the text as it is after the change, so each entry is a
                // value the badge actually showed.
                set.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return set;
    }

    private static Intent nextFor(Activity from, Class<?> expected) {
        // Each call takes the next intent from the shadow's queue of started activities. Two calls
        // in a row return two successive starts, which the no-network test relies on.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    // Job 1
    @Test
    public void startShowsThreeTintedTabsOnHomeWithDrawerBadgeAndPlayServicesCheck() {
        // The chat is stored before the activity starts, so the badge must pick up an unread count
        // that already exists at startup.
        addChat("-1", 3);
        AC_MAIN main = open("-1").get();
        TabLayout tabs = main.findViewById(R.id.tabLayout1);
        assertEquals(3, tabs.getTabCount());
        // The pager opens on item 2, the home tab, while the messages tab sits at index 0.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager1)).getCurrentItem());
        assertEquals("الرسائل", ((TextView) tabView(main, 0, R.id.tab_label)).getText().toString());
        assertEquals("الرئيسية", ((TextView) tabView(main, 2, R.id.tab_label)).getText().toString());
        // The selected tab's label is white. The loop below checks that the two unselected tabs
        // have grey labels and grey icon tints.
        assertEquals(Color.parseColor("#FFFFFF"), ((TextView) tabView(main, 2, R.id.tab_label)).getCurrentTextColor());
        for (int i = 0; i < 2; i++) {
            assertEquals(Color.parseColor("#C8C8C8"), ((TextView) tabView(main, i, R.id.tab_label)).getCurrentTextColor());
            assertEquals(Color.parseColor("#C8C8C8"), ((ImageView) tabView(main, i, R.id.tab_icon)).getImageTintList().getDefaultColor());
        }
        assertEquals(Color.parseColor("#1B5E20"), ((ColorDrawable) tabs.getBackground()).getColor());
        assertNotNull(main.findViewById(R.id.crd_USER_ID));
        // With user "-1" the activity is signed out, so log-out is hidden, the FAB is hidden and
        // the welcome card crd_USER_ID is present.
        assertFalse(drawer(main).findItem(R.id.action_log_out).isVisible());
        assertFalse(((FloatingActionButton) main.findViewById(R.id.FAB)).isOrWillBeShown());
        TextView badge = (TextView) tabView(main, 0, R.id.badge_counter);
        // The count arrives asynchronously, so the test waits for the badge to become visible
        // before reading its text.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        // No Play services on the test device: the check shows its resolution dialog.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Job 2
    @Test
    public void signInByUserIdStoresUserAndShowsStudentListWithFab() {
        AC_MAIN main = open("-1").get();
        // Tab 1 is the tab that shows either the welcome card or the student list.
        tapTab(main, 1);
        main.findViewById(R.id.crd_USER_ID).performClick();
        // The activity is started for a result. The intent is kept so the same request can be
        // answered later through receiveResult.
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AC_LOGIN.class.getName(), toLogin.getComponent().getClassName());
        AC_LOGIN login = Robolectric.buildActivity(AC_LOGIN.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.user_id)).setText("1001");
        ((EditText) login.findViewById(R.id.password)).setText("1234");
        // The credentials go to the test server. Success finishes the login screen with RESULT_OK
        // after storing the user id and setting REF_IS_TOKEN_SENT.
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1001", prefs.getString("REF_USER_ID", ""));
        assertTrue(prefs.getBoolean("REF_IS_TOKEN_SENT", false));

        // Activities built separately by Robolectric do not pass results to each other, so the
        // login result is handed back here by hand.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        waitFor(() -> shows(main, "أحمد محمد علي") && shows(main, "سارة محمد علي"));
        assertTrue(shownInTab1(main) instanceof StudentListFragment);
        // The student list has replaced the welcome fragment, so the card's view no longer exists.
        assertNull(main.findViewById(R.id.crd_USER_ID));
        assertTrue(((FloatingActionButton) main.findViewById(R.id.FAB)).isOrWillBeShown());
        assertTrue(drawer(main).findItem(R.id.action_log_out).isVisible());

        // The badge now follows 1001 alone: unread chats of the signed-out "-1" don't reach it.
        List<String> badge = badgeTexts(main);
        // A chat for the signed-out user "-1" must not change the badge, which now counts only
        // 1001's chats.
        addChat("-1", 3);
        settle();
        assertFalse(badge.contains("3"));
    }

    // Job 2: the login screen's refusals
    @Test
    public void loginRefusesEmptyFieldsWithoutRequestAndShowsServersMessageForWrongPassword() {
        AC_LOGIN login = Robolectric.buildActivity(AC_LOGIN.class).setup().get();
        View button = login.findViewById(R.id.sign_in_button);
        // With both fields empty, only the user-id message appears. The next click, with only the
        // password empty, shows the password message.
        button.performClick();
        waitFor(() -> shows(login, "يجب إدخال رقم المستخدم"));
        ((EditText) login.findViewById(R.id.user_id)).setText("1001");
        button.performClick();
        waitFor(() -> shows(login, "يجب إدخال كلمة المرور"));
        // No dialog and no stored TOKEN_ID show that neither refusal reached the network.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", prefs.getString("TOKEN_ID", ""));

        ((EditText) login.findViewById(R.id.password)).setText("0000");
        // A wrong password gets the server's error text, which is passed to AC_OK in the "message"
        // extra.
        button.performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("رقم المستخدم أو كلمة المرور غير صحيحة", nextFor(login, AC_OK.class).getStringExtra("message"));
        assertFalse(login.isFinishing());
        // The default is "-1", so this passes whether the key is absent or holds "-1". Either way,
        // no user id was stored.
        assertEquals("-1", prefs.getString("REF_USER_ID", "-1"));
    }

    // Job 3
    @Test
    public void phoneSignInStoresUidAndShowsStudentList() {
        AC_MAIN main = open("-1").get();
        tapTab(main, 1);
        main.findViewById(R.id.crd_PHONE).performClick();
        Intent toPhone = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PhoneSignInActivity.class.getName(), toPhone.getComponent().getClassName());
        PhoneSignInActivity phone = Robolectric.buildActivity(PhoneSignInActivity.class, toPhone).setup().get();
        // The form is found by child position: child 1 is the number field and child 2 is the
        // submit button. Reordering the layout would break these lookups.
        ViewGroup form = (ViewGroup) ((ViewGroup) phone.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("777123456");
        form.getChildAt(2).performClick();
        // The result is already set when the click returns, without any waiting.
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());

        shadowOf(main).receiveResult(toPhone, Activity.RESULT_OK, null);
        // The stored id is "ph" followed by the number, for example "ph777123456".
        assertEquals("ph777123456", prefs.getString("REF_USER_ID", ""));
        // The default here is true, so the assertion only passes if false was actually stored. A
        // phone sign-in leaves the token unsent.
        assertFalse(prefs.getBoolean("REF_IS_TOKEN_SENT", true));
        waitFor(() -> shows(main, "مريم عبدالله صالح"));
        assertTrue(shownInTab1(main) instanceof StudentListFragment);
    }

    // Job 4
    @Test
    public void signOutFromDrawerLogsOutClearsStudentsAndBringsWelcomeBack() {
        AC_MAIN main = open("1001").get();
        // The test waits until 1001's two students have been fetched and stored, so the later drop
        // to 0 is meaningful.
        waitFor(() -> storedStudents() == 2);
        Menu drawer = drawer(main);
        assertTrue(drawer.findItem(R.id.action_log_out).isVisible());
        // Log-out first asks for confirmation. Nothing changes until the positive button is
        // clicked.
        drawer.performIdentifierAction(R.id.action_log_out, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> prefs.getString("REF_USER_ID", "").equals("-1"));
        waitFor(() -> storedStudents() == 0);
        assertTrue(shownInTab1(main) instanceof WelcomeFragment);
        assertNotNull(main.findViewById(R.id.crd_USER_ID));
        assertFalse(drawer.findItem(R.id.action_log_out).isVisible());

        // The badge and the chats tab follow "-1" alone: 1001's new chat reaches neither.
        List<String> badge = badgeTexts(main);
        // getItem(0) is the chats fragment. requireView throws if that fragment's view has not
        // been created yet.
        View chatsTab = ((TabPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager1)).getAdapter()).getItem(0).requireView();
        RecyclerView.Adapter<?> chats = ((RecyclerView) chatsTab.findViewById(R.id.RV)).getAdapter();
        List<Integer> listed = new ArrayList<>();
        // onChanged records the item count after every full refresh. If 1001's chat were listed, a
        // count of 1 would show up here.
        chats.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                listed.add(chats.getItemCount());
            }
        });
        addChat("1001", 4);
        settle();
        assertFalse(badge.contains("4"));
        assertFalse(listed.contains(1));
    }

    // Job 5
    @Test
    public void fabAddsStudentsUnderTwoThenOpensUserMenuWhoseRowsOpenTheirScreens() {
        // User 1002 starts with a single student. With fewer than two students, the FAB opens
        // AddStudentFragment under the tag "modal2".
        AC_MAIN main = open("1002").get();
        tapTab(main, 1);
        waitFor(() -> shows(main, "يوسف خالد عمر"));
        FloatingActionButton fab = main.findViewById(R.id.FAB);
        assertTrue(fab.isOrWillBeShown());
        fab.performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("modal2") != null);
        AddStudentFragment add = (AddStudentFragment) main.getSupportFragmentManager().findFragmentByTag("modal2");
        ((EditText) add.requireView().findViewById(R.id.ET_STU_ID)).setText("2023100401");
        add.requireView().findViewById(R.id.BTN_ADD).performClick();
        // After the second student is added, STU_LIST_COUNT reaches 2 and the new name appears in
        // the list. From then on the FAB opens the bottom-sheet menu instead.
        waitFor(() -> prefs.getInt("STU_LIST_COUNT", 0) == 2 && shows(main, "عمر سعيد ناصر"));

        // rows and screens are parallel arrays: the row at index i must open the screen at index
        // i.
        int[] rows = {R.id.bs_par_acc_book, R.id.bs_par_grade_month, R.id.bs_par_grade_sem, R.id.bs_par_abs};
        Class<?>[] screens = {AC_SYS__PAR_ACC_BOOK.class, AC_SYS__PAR_GRADE_MONTH.class,
                AC_SYS__PAR_GRADE_SEM.class, AC_SYS__PAR_ABS_BOOK.class};
        for (int i = 0; i < rows.length; i++) {
            fab.performClick();
            BottomSheetDialog menu = (BottomSheetDialog) ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            menu.findViewById(rows[i]).performClick();
            // Tapping a row dismisses the sheet before the screen starts.
            assertFalse(menu.isShowing());
            Intent screen = nextFor(main, screens[i]);
            assertEquals("1002", screen.getStringExtra("user_id"));
            Activity shown = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), screen).setup().get();
            // Each screen shows the user id it received in the "user_id" extra.
            assertTrue(shows(shown, "رقم المستخدم: 1002"));
        }
        fab.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_par_add_stu).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("modal2") != null);
        // The menu's add row creates a fresh AddStudentFragment rather than reusing the first one.
        assertNotSame(add, main.getSupportFragmentManager().findFragmentByTag("modal2"));
    }

    // Job 5: the drawer's other items
    @Test
    public void drawerOpensSendNotesAndSharesTheApp() {
        AC_MAIN main = open("-1").get();
        drawer(main).performIdentifierAction(R.id.action_send_notes, 0);
        // Building AC_SEND_NOTES with the intent the drawer sent checks that the screen sets up
        // with it.
        Robolectric.buildActivity(AC_SEND_NOTES.class, nextFor(main, AC_SEND_NOTES.class)).setup();
        drawer(main).performIdentifierAction(R.id.action_share_app, 0);
        // The share intent is wrapped in a chooser. The inner ACTION_SEND carries
        // share_app_body_message as its text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_app_body_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job 6
    @Test
    public void resumeStoresTokenAndQueuesRefreshWorkOnceWhichPostsAndRecordsTopics() throws Exception {
        ActivityController<AC_MAIN> main = open("1001");
        // Starting the activity fetches and stores a token. The length check tells a real token
        // apart from the empty default.
        waitFor(() -> prefs.getString("TOKEN_ID", "").length() > 5);
        List<WorkInfo> queued = work("FCM_TOKEN_WORKER");
        assertEquals(1, queued.size());
        // After a pause and resume, the same work id is still the only entry, so resuming does not
        // replace or add work.
        main.pause().resume();
        assertEquals(queued.get(0).getId(), work("FCM_TOKEN_WORKER").get(0).getId());
        assertEquals(1, work("FCM_TOKEN_WORKER").size());

        // Off the main thread, as in doWork.
        Thread run = new Thread(() -> WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(queued.get(0).getId()));
        run.start();
        // A successful run stores the server's app version 9, marks the token as sent, and records
        // the topic unsubscribe and subscribe.
        waitFor(() -> prefs.getInt("REF_ONLINE_APP_VERSION", 0) == 9 && prefs.getBoolean("REF_IS_TOKEN_SENT", false)
                && prefs.getBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", false) && prefs.getBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", false));
        run.join();
        assertEquals(WorkInfo.State.SUCCEEDED, work("FCM_TOKEN_WORKER").get(0).getState());
        // Resuming after the work has succeeded still leaves a single entry, which keeps its
        // SUCCEEDED state.
        main.pause().resume();
        assertEquals(1, work("FCM_TOKEN_WORKER").size());
        assertEquals(WorkInfo.State.SUCCEEDED, work("FCM_TOKEN_WORKER").get(0).getState());
    }

    // Job 6: the worker posts once per app_version
    @Test
    public void refreshWorkerPostsForANewAppVersionAndNotAgain() throws Exception {
        // Version 8 is stored so the server's version 9 counts as new, and the first run must
        // post.
        prefs.edit().putString("TOKEN_ID", "token-1").putBoolean("REF_IS_TOKEN_SENT", true)
                .putInt("REF_ONLINE_APP_VERSION", 8).apply();
        FCM_TOKEN_REFRESH_WORKER worker = TestWorkerBuilder.from(app, FCM_TOKEN_REFRESH_WORKER.class,
                Executors.newSingleThreadExecutor()).build();
        assertEquals(ListenableWorker.Result.success(), doWork(worker));
        assertEquals(9, prefs.getInt("REF_ONLINE_APP_VERSION", 0));
        // The second run still succeeds with the server stopped, which shows that it did not post
        // for version 9 again.
        server.stop(); // a second post would now fail
        assertEquals(ListenableWorker.Result.success(), doWork(worker));
    }

    // Job 7
    @Test
    public void startSchedulesOneOnlineNotificationWorkEveryQuarterHourOnANetwork() throws Exception {
        open("-1");
        List<WorkInfo> work = work("ONLINE_NOTIFICATION_WORKER");
        assertEquals(1, work.size());
        assertEquals(NetworkType.CONNECTED, work.get(0).getConstraints().getRequiredNetworkType());
        // 15 minutes is WorkManager's minimum interval for periodic work.
        assertEquals(TimeUnit.MINUTES.toMillis(15), work.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
        // A second start keeps the same single work entry and id.
        open("-1");
        assertEquals(1, work("ONLINE_NOTIFICATION_WORKER").size());
        assertEquals(work.get(0).getId(), work("ONLINE_NOTIFICATION_WORKER").get(0).getId());
    }

    // Job 8
    @Test
    public void destroyClearsGlideCacheOnlyOnceTwentyFiveDaysHavePassed() {
        // 24 days is within the 25-day window, so destroying the activity must leave the stored
        // time unchanged.
        long recent = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(24);
        prefs.edit().putLong("LAST_DELETE_CATCH_TIME", recent).apply();
        open("-1").pause().stop().destroy();
        settle();
        assertEquals(recent, prefs.getLong("LAST_DELETE_CATCH_TIME", 0));
        // 26 days is past the window, so destroying the activity clears the cache and stores the
        // current time. The check accepts any time within the last minute.
        long old = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(26);
        prefs.edit().putLong("LAST_DELETE_CATCH_TIME", old).apply();
        open("-1").pause().stop().destroy();
        waitFor(() -> prefs.getLong("LAST_DELETE_CATCH_TIME", 0) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void showMessageOpensOkScreenThatButton3Closes() {
        AC_MAIN main = open("-1").get();
        // AC_OK receives the text in an extra and shows it in TV_MSG. button3 finishes that
        // screen.
        main.showMessage(main, "تمت العملية");
        AC_OK ok = Robolectric.buildActivity(AC_OK.class, nextFor(main, AC_OK.class)).setup().get();
        assertEquals("تمت العملية", ((TextView) ok.findViewById(R.id.TV_MSG)).getText().toString());
        ok.findViewById(R.id.button3).performClick();
        assertTrue(ok.isFinishing());
    }

    // getConnectionType's NOT_CONNECTED branch
    @Test
    public void signInTapWithoutNetworkShowsMessageAndStartsNoSignIn() {
        AC_MAIN main = open("-1").get();
        // With no active network, both sign-in cards show AC_OK with the offline message instead
        // of starting a sign-in.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapTab(main, 1);
        main.findViewById(R.id.crd_USER_ID).performClick();
        main.findViewById(R.id.crd_PHONE).performClick();
        assertEquals("جهازك غير متصل بشبكة الانترنت", nextFor(main, AC_OK.class).getStringExtra("message"));
        assertEquals("جهازك غير متصل بشبكة الانترنت", nextFor(main, AC_OK.class).getStringExtra("message"));
        // After the two AC_OK intents have been taken, the queue is empty, so no sign-in screen
        // was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
