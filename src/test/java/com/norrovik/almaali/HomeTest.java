/*
 * Robolectric tests of the home tab and the screens it opens. Most tests start AC_MAIN and take
 * the home tab's view from the pager adapter. tap clicks a tile and captures the Intent it
 * started, and open rebuilds the target activity from that Intent. Network results are awaited by
 * pumping the main looper until lists fill. Failure paths stop or restart the SchoolServer, or
 * serve an edited copy of its data file. The slider's timer and page turns are driven on
 * Robolectric's paused clock by idleFor and finishScroll.
 */
package com.norrovik.almaali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrovik.school.ACTIVITIES.AC_BRAN_DETAIL;
import com.norrovik.school.ACTIVITIES.AC_BRAN_MAIN;
import com.norrovik.school.ACTIVITIES.AC_CONTENT;
import com.norrovik.school.ACTIVITIES.AC_CONTENT_RR;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_NEWS_DETAIL;
import com.norrovik.school.ACTIVITIES.AC_NEWS_LIST;
import com.norrovik.school.ACTIVITIES.AC_SCHOOL_PROGRAM;
import com.norrovik.school.ACTIVITIES.AC_SCHOOL_PROGRAMS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import adapters.TabPagerAdapter;

/** The home tab (MainFragment) and the screens it opens, against the stand-in server. */
public class HomeTest extends AppTestBase {
    /**
     * A one-item cache whose title is the marker the tests look for to tell cached news from
     * fetched news.
     */
    private static final String CACHED_NEWS = "[{\"N_ID\":\"99\",\"TITLE\":\"خبر محفوظ\",\"N_TIME\":\"\","
            + "\"INTRO\":\"\",\"CONTENT\":\"\",\"S_IMG\":\"\",\"B_IMG\":\"\"}]";
    /**
     * The same fixed no-connection text that the app shows on a failed request; tests search the
     * screen for it.
     */
    private static final String OFFLINE = "جهازك غير متصل بشبكة الانترنت";

    @Test
    public void sliderShowsBuiltInImagesTurnsAndLoopsThenBuildsFromTheCachedList() throws Exception {
        ViewPager slider = home(start()).findViewById(R.id.pager);
        // 9 pages hold seven built-in images plus a copy of the last at page 0 and a copy of the
        // first at page 8, which is why the slider starts on page 1.
        assertEquals(9, slider.getAdapter().getCount());
        assertEquals(1, slider.getCurrentItem());
        // Nothing turns at 4.9 s; the turn is due at 5 s, which the next 100 ms passes.
        idleFor(4900);
        assertEquals(1, slider.getCurrentItem());
        idleFor(100);
        finishScroll(slider);
        assertEquals(2, slider.getCurrentItem());
        // Jumping without animation to page 7, the last real image, makes the next timed turn go
        // to page 8, the copy of the first.
        slider.setCurrentItem(7, false);
        idleFor(5000);
        finishScroll(slider);
        assertEquals(1, slider.getCurrentItem()); // the turn onto the copy of the first image lands on it
        // A smooth turn back to page 0, the copy of the last image, must end on page 7.
        slider.setCurrentItem(0, true);
        finishScroll(slider);
        assertEquals(7, slider.getCurrentItem()); // and the copy of the last image on the last

        // The server's slider URLs are stored comma-joined once its reply arrives. The next
        // AC_MAIN builds its adapter from them.
        waitFor(() -> prefs.contains("REF_MAIN_SLIDER_URLS"));
        String s = app.getString(R.string.website_base) + "img/s";
        assertEquals(s + "1.png," + s + "2.png," + s + "3.png", prefs.getString("REF_MAIN_SLIDER_URLS", ""));
        AC_MAIN main = start();
        Object next = ((ViewPager) home(main).findViewById(R.id.pager)).getAdapter();
        Field urls = next.getClass().getDeclaredField("imageUrls");
        urls.setAccessible(true);
        // Three URLs become five pages: a copy of the third, the three in order, then a copy of
        // the first. This is the same wrap rule as the built-in set.
        assertEquals(Arrays.asList(s + "3.png", s + "1.png", s + "2.png", s + "3.png", s + "1.png"), urls.get(next));

        // The tab's view made again turns one page each 5 s: the old view's slider stopped with it.
        Fragment homeTab = ((TabPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager1)).getAdapter()).getItem(2);
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and then attaching destroys the fragment's view and builds a new one with a
        // new slider.
        fm.beginTransaction().detach(homeTab).commitNow();
        fm.beginTransaction().attach(homeTab).commitNow();
        ViewPager again = home(main).findViewById(R.id.pager);
        idleFor(5000);
        finishScroll(again);
        assertEquals(2, again.getCurrentItem());
    }

    @Test
    public void homeNewsReplacesTheCachedCopyWithLast10AndAllNewsOpensTheList() throws Exception {
        // commit() writes synchronously, so the cache is in place before AC_MAIN reads it.
        prefs.edit().putString("REF_LAST_NEWS", CACHED_NEWS).commit();
        AC_MAIN main = start();
        View home = home(main);
        // The fetched news replaces the single cached item, leaving 10 rows on the home list.
        waitFor(() -> list(home).getItemCount() == 10);
        idleFor(100);
        assertTrue(texts(home).contains("إجازة منتصف الفصل"));
        assertFalse(texts(home).contains("خبر محفوظ"));
        // The stored cache holds those same 10 items, not the server's full list.
        assertEquals(10, new JSONArray(prefs.getString("REF_LAST_NEWS", "")).length());
        // open also asserts that the started intent targets AC_NEWS_LIST.
        open(AC_NEWS_LIST.class, tap(main, home.findViewById(R.id.V_ALL_NEWS)));
    }

    @Test
    public void aNewsItemWithoutAKeyIsLeftOutOfTheHomeTheCacheAndTheList() throws Exception {
        serve(data -> data.getJSONArray("news").getJSONObject(11).remove("INTRO")); // the newest
        AC_MAIN main = start();
        View home = home(main);
        // The served list has 12 items. The home takes the newest 10, and dropping the one without
        // INTRO leaves 9.
        waitFor(() -> list(home).getItemCount() == 9);
        idleFor(1000);
        // The loading spinner is hidden, so the bad item did not leave loading unfinished.
        assertFalse(shown(home.findViewById(R.id.PB)));
        AC_NEWS_LIST news = open(AC_NEWS_LIST.class, tap(main, home.findViewById(R.id.V_ALL_NEWS)));
        // The full list shows 12 − 1 = 11.
        waitFor(() -> list(decor(news)).getItemCount() == 11);
        assertFalse(shown(news.findViewById(R.id.PB)));
        server.stop();
        // With the server down, a new AC_MAIN reads the cache that AC_NEWS_LIST left. The bad
        // entry is dropped again when it is read, so 11 rows remain.
        assertEquals(11, list(home(start())).getItemCount()); // the list cached all 12
    }

    @Test
    public void homeNewsErrorKeepsTheCachedCopyElseShowsTheNoDataCard() {
        server.stop();
        // With no server and no cache, the home must show card_no_data.
        View empty = home(start());
        waitFor(() -> shown(empty.findViewById(R.id.card_no_data)));
        prefs.edit().putString("REF_LAST_NEWS", CACHED_NEWS).commit();
        View cached = home(start());
        // settle gives the failing request time to return before the test checks that the cached
        // item survived.
        settle();
        assertTrue(texts(cached).contains("خبر محفوظ"));
        assertFalse(shown(cached.findViewById(R.id.card_no_data)));
    }

    @Test
    public void newsListShowsTheCacheThenAllNewsAndARowOpensItsDetail() {
        AC_MAIN main = start();
        View home = home(main);
        waitFor(() -> list(home).getItemCount() == 10);
        ActivityController<AC_NEWS_LIST> c = Robolectric.buildActivity(AC_NEWS_LIST.class,
                tap(main, home.findViewById(R.id.V_ALL_NEWS))).create();
        // Only create() has run, so these 10 rows come from the cache the home wrote. The full 12
        // arrive after resume, once the reply is in.
        assertEquals(10, list(decor(c.get())).getItemCount());
        AC_NEWS_LIST news = c.start().resume().visible().get();
        waitFor(() -> list(decor(news)).getItemCount() == 12);
        // The extra 100 ms lets the RecyclerView lay out its rows, so the view holder at position
        // 0 is not null.
        idleFor(100);
        RecyclerView rv = news.findViewById(R.id.RV);
        Intent intent = tap(news, rv.findViewHolderForAdapterPosition(0).itemView);
        // Row 0 is the newest item, whose n_id is 12.
        assertEquals(12, intent.getLongExtra("n_id", 0));
        AC_NEWS_DETAIL detail = open(AC_NEWS_DETAIL.class, intent);
        ImageView img = detail.findViewById(R.id.IMG1);
        // The test waits for both the content group and the loaded image before reading any text.
        waitFor(() -> shown(detail.findViewById(R.id.GC)) && img.getDrawable() != null);
        assertEquals("إجازة منتصف الفصل", text(detail, R.id.TXT_TITLE));
        assertTrue(text(detail, R.id.TXT_CONTENT).contains("تبدأ الإجازة"));
    }

    @Test
    public void newsListShowsTheReloadViewWhenEmptyAndASnackbarOnlyAfterASwipe() throws Exception {
        serve(data -> data.put("news", "-")); // the server fails: a ServerError
        AC_MAIN main = start();
        Intent all = tap(main, home(main).findViewById(R.id.V_ALL_NEWS));
        AC_NEWS_LIST failed = open(AC_NEWS_LIST.class, all);
        // With nothing cached and a failing reply, the list shows its reload view.
        waitFor(() -> shown(failed.findViewById(R.id.L_RELOAD)));
        // A stopped server, a network failure this time, must lead to the same reload view.
        server.stop();
        AC_NEWS_LIST empty = open(AC_NEWS_LIST.class, all);
        waitFor(() -> shown(empty.findViewById(R.id.L_RELOAD)));
        restartServer();
        // Tapping the reload view retries against the restarted server.
        empty.findViewById(R.id.L_RELOAD).performClick();
        waitFor(() -> list(decor(empty)).getItemCount() == 12);
        assertFalse(shown(empty.findViewById(R.id.L_RELOAD)));

        server.stop();
        // Now all 12 items are cached. With the server down the screen opens on them and shows no
        // offline message until a swipe is made.
        AC_NEWS_LIST cached = open(AC_NEWS_LIST.class, all);
        settle();
        assertFalse(texts(decor(cached)).contains(OFFLINE));
        refresh(cached.findViewById(R.id.swipeToRefresh));
        waitFor(() -> texts(decor(cached)).contains(OFFLINE));
        // The failed refresh keeps the 12 cached rows.
        assertEquals(12, list(decor(cached)).getItemCount());
    }

    @Test
    public void newsDetailShowsTheReloadViewWhenTheRequestFails() throws Exception {
        AC_MAIN main = start();
        View home = home(main);
        waitFor(() -> list(home).getItemCount() == 10);
        idleFor(100);
        // The row's intent is captured while the server runs; only the detail request then meets a
        // stopped server.
        Intent intent = tap(main, ((RecyclerView) home.findViewById(R.id.RV)).findViewHolderForAdapterPosition(0).itemView);
        server.stop();
        AC_NEWS_DETAIL detail = open(AC_NEWS_DETAIL.class, intent);
        waitFor(() -> shown(detail.findViewById(R.id.L_RELOAD)));
        assertFalse(shown(detail.findViewById(R.id.GC)));
        restartServer();
        detail.findViewById(R.id.L_RELOAD).performClick();
        waitFor(() -> shown(detail.findViewById(R.id.GC)));
        assertEquals("إجازة منتصف الفصل", text(detail, R.id.TXT_TITLE));
    }

    @Test
    public void contentButtonsShowTheBuiltInHtmlUntilTheWorkerStoresTheServersText() throws Exception {
        // The expected texts are read directly from the server's data file, keyed by content code.
        JSONObject served = new JSONObject(Files.readString(Paths.get("stubs/server/school-data.json"))).getJSONObject("content");
        AC_MAIN main = start();
        View home = home(main);
        // The three arrays line up by index: a tile, its content code (the suffix of the worker's
        // unique name), and the built-in string shown before any download.
        int[] buttons = {R.id.V_1, R.id.V_2, R.id.V_3, R.id.V_6};
        String[] codes = {"content_1", "school_in_lines", "r_r", "features"};
        int[] builtIn = {R.string.Content_1, R.string.School_in_lines, R.string.r_r, R.string.Features};
        for (int i = 0; i < 4; i++) {
            View button = home.findViewById(buttons[i]);
            AC_CONTENT content = open(AC_CONTENT.class, tap(main, button));
            // The screen title must equal the tile's label, found by its "txt" tag.
            assertEquals(((TextView) button.findViewWithTag("txt")).getText(), content.getSupportActionBar().getTitle());
            // Both sides go through html(), so plain text is compared rather than markup.
            assertEquals(html(app.getString(builtIn[i])), text(content, R.id.txt_CONTENT));
            // Once the worker has run, reopening the same tile shows the server's text instead of
            // the built-in one.
            runWork("APP_CONTENT_WORKER_" + codes[i]);
            assertEquals(html(served.getString(codes[i])), text(open(AC_CONTENT.class, tap(main, button)), R.id.txt_CONTENT));
        }
        // A stored value of "default" makes the tile pass the built-in Features text again.
        prefs.edit().putString("features", "default").commit();
        assertEquals(app.getString(R.string.Features), tap(main, home.findViewById(R.id.V_6)).getStringExtra("content"));
    }

    @Test
    public void missionTileAndDrawerAboutShowTheModal() {
        AC_MAIN main = start();
        // The V_7 tile opens the dialog fragment tagged "modal".
        home(main).findViewById(R.id.V_7).performClick();
        View modal = modal(main);
        assertEquals(Arrays.asList("رسالتنا", app.getString(R.string.Resalatona)), texts(modal));
        assertEquals(R.drawable.ico_smart, drawableId(modal, R.id.IMG1));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_about_app, 0);
        modal = modal(main);
        assertEquals(Arrays.asList("الإصدار 1.0.0\nبرمجة م . سامي خالد\ndeveloper@mail.example\n"), texts(modal));
        assertEquals(R.drawable.ic_round, drawableId(modal, R.id.IMG1));
        assertEquals(R.drawable.sh, drawableId(modal, R.id.IMG2));
    }

    @Test
    public void programsTileListsThreeProgramsAndARowOpensItsTexts() {
        AC_MAIN main = start();
        AC_SCHOOL_PROGRAMS programs = open(AC_SCHOOL_PROGRAMS.class, tap(main, home(main).findViewById(R.id.V_4)));
        RecyclerView rv = programs.findViewById(R.id.RV);
        // Three program rows are listed.
        assertEquals(3, rv.getAdapter().getItemCount());
        AC_SCHOOL_PROGRAM first = open(AC_SCHOOL_PROGRAM.class, tap(programs, rv.findViewHolderForAdapterPosition(0).itemView));
        assertEquals("برنامج الخوارزمي الصغير", first.getSupportActionBar().getTitle());
        assertTrue(texts(decor(first)).containsAll(
                Arrays.asList("مميزات البرنامج", app.getString(R.string.program1_features))));
        // The first program's tv11 row stays hidden.
        assertFalse(shown(first.findViewById(R.id.tv11)));
    }

    @Test
    public void branchesTileOpensBothBranchesAndTheMapRowOnlyWhenMapsResolves() {
        AC_MAIN main = start();
        View tile = home(main).findViewById(R.id.V_BRANS_ADDRESS);
        assertEquals("فروعنا", ((TextView) tile.findViewById(R.id.TXT_BRANS_ADDRESS)).getText().toString());
        AC_BRAN_MAIN branches = open(AC_BRAN_MAIN.class, tap(main, tile));
        AC_BRAN_DETAIL boys = open(AC_BRAN_DETAIL.class, tap(branches, branches.findViewById(R.id.L_1)));
        assertEquals("فرع البنين ", boys.getSupportActionBar().getTitle());
        assertEquals(app.getString(R.string.Bran_1), text(boys, R.id.TXT_CONTENT));
        // No app resolves the maps package yet, so the position row is hidden.
        assertFalse(shown(boys.findViewById(R.id.L_POSITION)));

        String maps = "com.google.android.apps.maps";
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = maps;
        info.activityInfo.name = "MapsActivity";
        // This registers an activity that answers ACTION_VIEW for the maps package, which makes
        // the next branch screen show its position row.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setPackage(maps), info);
        AC_BRAN_DETAIL girls = open(AC_BRAN_DETAIL.class, tap(branches, branches.findViewById(R.id.L_2)));
        assertEquals("فرع البنات ", girls.getSupportActionBar().getTitle());
        assertEquals(app.getString(R.string.Bran_2), text(girls, R.id.TXT_CONTENT));
        Intent map = tap(girls, girls.findViewById(R.id.L_POSITION));
        assertEquals(maps, map.getPackage());
        assertEquals(Uri.parse(app.getString(R.string.Bran_1_map_link)), map.getData());
    }

    @Test
    public void socialButtonsOpenTheirWebLinks() {
        AC_MAIN main = start();
        View home = home(main);
        // With none of the apps installed, each button opens a plain ACTION_VIEW intent with no
        // package.
        assertView(tap(main, home.findViewById(R.id.SO_WHATSAPP)), null, config("RC_whatsApp_link"));
        assertView(tap(main, home.findViewById(R.id.SO_YOUTUBE)), null, app.getString(R.string.url_youtube_brawser));
        assertView(tap(main, home.findViewById(R.id.SO_FACEBOOK)), null,
                "https://www.facebook.com/" + config("RC_facebook_page_id"));
        assertView(tap(main, home.findViewById(R.id.SO_WEB)), null, app.getString(R.string.url_web_brawser));
    }

    @Test
    public void socialButtonsUseTheInstalledApps() {
        // Robolectric's package manager now reports these packages as installed, with the given
        // version codes.
        install("com.whatsapp", 1);
        install("com.google.android.youtube", 1);
        install("com.facebook.katana", 3002850);
        AC_MAIN main = start();
        View home = home(main);
        assertView(tap(main, home.findViewById(R.id.SO_WHATSAPP)), "com.whatsapp", config("RC_whatsApp_link"));
        assertView(tap(main, home.findViewById(R.id.SO_YOUTUBE)), "com.google.android.youtube",
                app.getString(R.string.url_youtube_app));
        String page = config("RC_facebook_page_id");
        // With com.facebook.katana at version 3002850 the link takes the facewebmodal form.
        assertView(tap(main, home.findViewById(R.id.SO_FACEBOOK)), null,
                "fb://facewebmodal/f?href=https://www.facebook.com/" + page);
        install("com.facebook.katana", 3002849);
        assertView(tap(main, home.findViewById(R.id.SO_FACEBOOK)), null, "fb://page/" + page);
    }

    @Test
    public void visionMissionGoalsScreenShowsItsThreeTexts() {
        // Built with no intent, since this screen needs no extras.
        AC_CONTENT_RR rr = Robolectric.buildActivity(AC_CONTENT_RR.class).setup().get();
        assertEquals(app.getString(R.string.Roeytona), text(rr, R.id.txt_12));
        assertEquals(app.getString(R.string.Resalatona), text(rr, R.id.txt_22));
        assertEquals(app.getString(R.string.Ahdafona), text(rr, R.id.txt_32));
    }

    /** Restarts the stand-in server on a copy of its data that edit changed. */
    private void serve(DataEdit edit) throws Exception {
        // The stock data file is parsed and the copy edited, so the file on disk is never changed.
        JSONObject data = new JSONObject(Files.readString(Paths.get("stubs/server/school-data.json")));
        edit.apply(data);
        Path file = Files.createTempFile("school-data", ".json");
        Files.writeString(file, data.toString());
        server.stop();
        // The school.data property points SchoolServer.start at the edited copy. It is cleared in
        // finally, so later restarts in the same test serve the stock file again.
        System.setProperty("school.data", file.toString());
        try {
            restartServer();
        } finally {
            System.clearProperty("school.data");
        }
    }

    /**
     * Own interface so that edits can throw the checked JSONException, which
     * java.util.function.Consumer would not allow.
     */
    private interface DataEdit {
        void apply(JSONObject data) throws Exception;
    }

    private AC_MAIN start() {
        // setup() runs create, start, postCreate, resume and visible in one call.
        return Robolectric.buildActivity(AC_MAIN.class).setup().get();
    }

    /** MainFragment's view: AC_MAIN's pager position 2. */
    private static View home(AC_MAIN main) {
        ViewPager pager = main.findViewById(R.id.viewPager1);
        return ((TabPagerAdapter) pager.getAdapter()).getItem(2).getView();
    }

    /** Clicks the view and returns the activity intent the click started. */
    private static Intent tap(Activity activity, View view) {
        view.performClick();
        // Idling first runs any work the click posted. The result is null if the click started
        // nothing, and open then throws on it.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The intent's target class is checked before the activity is built from it.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void idleFor(long ms) {
        // Advances the paused clock by ms and runs every main-looper task that falls due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays the frames of a smooth page turn, which Robolectric does not draw. */
    private static void finishScroll(ViewPager pager) {
        // Robolectric draws no frames, so computeScroll, which a frame would call, is invoked by
        // hand once the 1 s has passed. The final idle runs what the finished turn posts.
        idleFor(1000);
        pager.computeScroll();
        pager.computeScroll();
        idleFor(100);
    }

    /** Runs the unique work; the worker waits for a Volley answer delivered on the main looper. */
    private void runWork(String name) throws Exception {
        // Takes the first WorkInfo under the unique name; the call fails if nothing was enqueued
        // under it.
        UUID id = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0).getId();
        // With SynchronousExecutor, setAllConstraintsMet runs the worker on the calling thread.
        // The worker waits for a reply delivered on the main looper, so it is run on a new thread
        // while this thread pumps the looper in waitFor.
        Thread worker = new Thread(() -> WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(id));
        worker.start();
        waitFor(() -> !worker.isAlive());
    }

    private static View modal(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // If no fragment was added under the tag "modal", getView is called on null and throws.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("modal")).getView();
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void assertView(Intent intent, String pkg, String uri) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A null pkg asserts that the intent has no package set, so any matching app may handle
        // it.
        assertEquals(pkg, intent.getPackage());
        assertEquals(Uri.parse(uri), intent.getData());
    }

    private static String config(String key) {
        // Reads the Remote Config value the app also reads, so the expected link follows whatever
        // configuration this run has.
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static RecyclerView.Adapter<?> list(View root) {
        return ((RecyclerView) root.findViewById(R.id.RV)).getAdapter();
    }

    private static boolean shown(View view) {
        // Only the view's own visibility is checked, not its parents'.
        return view.getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String html(String source) {
        // Both sides of each content comparison go through this conversion, so plain text is
        // compared.
        return HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_COMPACT).toString();
    }

    private static int drawableId(View root, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the shown image
        // can be compared with R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
