/*
 * Drives the student tab of AC_MAIN under Robolectric against the test server and the app's Room
 * database. It covers showing stored rows, replacing them from the server, reloading after errors,
 * adding and deleting students, and opening the chat or the student screen. Each test calls open()
 * to sign user 1001 in and show the tab. It then uses waitForRows, which polls until the bound
 * RecyclerView rows and the STU_LIST_COUNT preference both match. storedIds reads the database
 * through offMain, and serverPost changes server links without going through the app. Tests that
 * stop the server start it again before they end.
 */
package com.norrovik.almaali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norrovik.school.ACTIVITIES.AC_CHAT;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_OK;
import com.norrovik.school.ACTIVITIES.AC_ST_MAIN;
import com.norrovik.school.DB_ROOM.App_DB;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adapters.TabPagerAdapter;
import app.home.StudentListFragment;
import db.Student;
import fragments.AddStudentFragment;

public class StudentsTest extends AppTestBase {
    /**
     * The two students the server links to user 1001, in the order the list shows them.
     */
    private static final String AHMED = "أحمد محمد علي", SARA = "سارة محمد علي";
    private AC_MAIN main;
    private StudentListFragment list;

    @Test
    public void listShowsStoredStudentsFirstThenServerListReplacesThemOnSwipe() throws Exception {
        offMain(() -> {
            // User 1001 gets one stored row and user 1002 another, so the test can show that only
            // the signed-in user's rows are listed and replaced.
            App_DB.getInstance(app).studentDao().insertAll(Arrays.asList(student("1001", 2023100402L, "فاطمة سعيد ناصر"),
                    student("1002", 2023100201L, "يوسف خالد عمر")));
            return null;
        });
        server.stop(); // the fetch fails: this user's stored rows show and stay
        open();
        // Only 1001's stored student is listed, and STU_LIST_COUNT becomes 1.
        waitForRows("فاطمة سعيد ناصر");
        settle();
        // With rows on screen, a failed fetch leaves the reload view hidden, unlike the empty case
        // in listErrorWithNothingListedShowsReloadWhoseTapRetries.
        assertEquals(View.GONE, list.requireView().findViewById(R.id.L_RELOAD).getVisibility());

        restartServer();
        refresh(list.requireView().findViewById(R.id.swipeToRefresh));
        waitForRows(AHMED, SARA);
        // The server list replaced 1001's stored rows: 2023100402 is gone and the two server ids
        // are stored, while 1002's row is untouched.
        assertEquals(Arrays.asList(2023100101L, 2023100102L), storedIds("1001"));
        assertEquals(Collections.singletonList(2023100201L), storedIds("1002"));
        main.findViewById(R.id.FAB).performClick();
        // With two students listed, the FAB opens a sheet holding the add-student entry.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bs_par_add_stu));
    }

    @Test
    public void listLoadsAgainInTheTabsViewMadeAgain() {
        open();
        waitForRows(AHMED, SARA);
        // Detaching and attaching destroys and recreates the fragment's view, so the rows must
        // load again into a new RecyclerView.
        main.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        waitForRows(AHMED, SARA);
    }

    @Test
    public void listErrorWithNothingListedShowsReloadWhoseTapRetries() throws Exception {
        server.stop();
        open();
        View reload = list.requireView().findViewById(R.id.L_RELOAD);
        // The reload view appears only after the failed fetch, so it is polled rather than checked
        // once.
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertTrue(rows().isEmpty());
        restartServer();
        // The tap alone must start a new fetch; the rows then arrive and the view hides again.
        reload.performClick();
        waitForRows(AHMED, SARA);
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void addStudentChecksNumberAndListsReturnedStudent() throws Exception {
        open();
        waitForRows(AHMED, SARA);
        main.findViewById(R.id.FAB).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_par_add_stu).performClick();
        settle();
        // The add fragment is found by its tag, modal2.
        AddStudentFragment add = (AddStudentFragment) main.getSupportFragmentManager().findFragmentByTag("modal2");
        EditText number = add.requireView().findViewById(R.id.ET_STU_ID);
        View button = add.requireView().findViewById(R.id.BTN_ADD);
        while (shadowOf(main).getNextStartedActivity() != null) ;

        button.performClick(); // empty: a request would end in AC_OK
        // An empty number sets an error on the field instead of sending a request.
        assertNotNull(number.getError());
        settle();
        // The empty while loop drained the started-activity queue before the click, so null here
        // means the empty number started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        number.setText("2023100101");
        // 2023100101 is already linked to user 1001, so the server refuses it, and its message
        // reaches AC_OK in the message extra.
        button.performClick();
        Intent message = nextStarted();
        assertEquals(AC_OK.class.getName(), message.getComponent().getClassName());
        assertEquals("الطالب مضاف مسبقاً إلى حسابك", message.getStringExtra("message"));

        number.setText("2023100401");
        // 2023100401 is a new link: the returned student is appended as the third row and stored,
        // and the count rises to 3.
        button.performClick();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("تمت عملية الاضافة بنجاح"));
        assertEquals(Arrays.asList(AHMED, SARA, "عمر سعيد ناصر"), rows());
        // storedIds sorts its ids, so this checks which students are stored, not the row order
        // checked above.
        assertEquals(Arrays.asList(2023100101L, 2023100102L, 2023100401L), storedIds("1001"));
        assertEquals(3, prefs.getInt("STU_LIST_COUNT", 0));
    }

    @Test
    public void deleteConfirmedRemovesRowAndStoredStudent() throws Exception {
        open();
        waitForRows(AHMED, SARA);
        // Row 1 is SARA; the long press opens that row's action sheet.
        Dialog sheet = longPress(1);
        assertEquals("حذف الطالبة من القائمة", ((TextView) sheet.findViewById(R.id.bs_delete_student_tv)).getText().toString());
        sheet.findViewById(R.id.bs_delete_student).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the student after a newline and a space.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("حذف الطالبة\n " + SARA));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> texts(main.getWindow().getDecorView()).contains("تمت عملية الحذف بنجاح"));
        // The row, the stored row and STU_LIST_COUNT all drop to the one remaining student.
        assertEquals(Collections.singletonList(AHMED), rows());
        assertEquals(Collections.singletonList(2023100101L), storedIds("1001"));
        assertEquals(1, prefs.getInt("STU_LIST_COUNT", 0));
        // With one student left, the FAB leads straight to the add fragment rather than to the
        // sheet seen with two rows.
        main.findViewById(R.id.FAB).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("modal2") instanceof AddStudentFragment);
    }

    @Test
    public void deleteErrorsShowServerMessageOrOfflineDialog() throws Exception {
        open();
        waitForRows(AHMED, SARA);
        // unlinked elsewhere, so the server refuses the app's delete
        serverPost("stm/stu_delete.php", new JSONObject().put("user_id", "1001").put("stu_id", "2023100102").put("bran_id", "2"));
        // The app still lists SARA, so its delete of row 1 now gets the server's refusal message
        // in a dialog.
        confirmDelete(1);
        waitFor(() -> dialogTexts().contains("هذا الطالب غير مرتبط بحسابك"));

        server.stop();
        // With the server down, deleting row 0 shows the offline dialog instead.
        confirmDelete(0);
        waitFor(() -> dialogTexts().contains("جهازك غير متصل بشبكة الانترنت"));
        // Neither failed delete removes a row or a stored student; SARA stays listed even though
        // the server no longer links her.
        assertEquals(Arrays.asList(AHMED, SARA), rows());
        assertEquals(Arrays.asList(2023100101L, 2023100102L), storedIds("1001"));
        restartServer(); // for the base's stop
    }

    @Test
    public void sheetMessagesRowOpensChatForStudent() {
        open();
        waitForRows(AHMED, SARA);
        // A sheet for another row is opened first, so the chat must come from the row pressed
        // last.
        longPress(1);
        Dialog sheet = longPress(0);
        assertEquals("عرض رسائل الطالب الخاصة", ((TextView) sheet.findViewById(R.id.bs_display_stu_messages_tv)).getText().toString());
        sheet.findViewById(R.id.bs_display_stu_messages).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(AC_CHAT.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getByteExtra("message_type", (byte) 0));
        assertEquals(2023100101L, chat.getLongExtra("stu_id", 0));
        assertEquals(AHMED, chat.getStringExtra("stu_name"));
    }

    @Test
    public void tapOpensStudentScreenWithDetails() {
        open();
        waitForRows(AHMED, SARA);
        row(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AC_ST_MAIN.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the captured intent, so it sees exactly the extras the list put
        // in it.
        AppCompatActivity screen = Robolectric.buildActivity(AC_ST_MAIN.class, intent).setup().get();
        assertEquals(SARA, screen.getSupportActionBar().getTitle().toString());
        String info = ((TextView) screen.findViewById(R.id.TXT_INFO)).getText().toString();
        // Each detail must follow ": " in the info text; the assertion message shows the whole
        // text on failure.
        for (String detail : new String[]{"فرع البنات", "القسم المتوسط", "أول متوسط", "ب"}) assertTrue(info, info.contains(": " + detail));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.IMG1).getVisibility());
    }

    /** Signs user 1001 in, builds AC_MAIN and selects the student tab. */
    private void open() {
        prefs.edit().putString("REF_USER_ID", "1001").commit();
        main = Robolectric.buildActivity(AC_MAIN.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager1);
        // Index 1 is the student tab, and the fragment is taken from the adapter at the same
        // index.
        pager.setCurrentItem(1);
        list = (StudentListFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(1);
    }

    private RecyclerView recycler() {
        RecyclerView rv = list.requireView().findViewById(R.id.RV);
        // An exact 1000x3000 measure and layout pass binds holders for the rows; without it
        // findViewHolderForAdapterPosition finds none and rows() gives nulls.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    /** Waits until the rows show these names and STU_LIST_COUNT follows. */
    private void waitForRows(String... names) {
        // STU_LIST_COUNT defaults to -1 here, so a missing key never matches, even for an empty
        // names list; both checks must hold in the same poll.
        waitFor(() -> prefs.getInt("STU_LIST_COUNT", -1) == names.length && rows().equals(Arrays.asList(names)));
    }

    private View row(int i) {
        // Throws a NullPointerException if the row has no bound holder.
        return recycler().findViewHolderForAdapterPosition(i).itemView;
    }

    /** The names on the listed rows. */
    private List<String> rows() {
        RecyclerView rv = recycler();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            // A row without a bound holder gives null, so such a list never equals a list of
            // names.
            names.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.TXT_NAME)).getText().toString());
        }
        return names;
    }

    private Dialog longPress(int i) {
        row(i).performLongClick();
        // The sheet is the latest dialog Robolectric recorded after the long click.
        return ShadowDialog.getLatestDialog();
    }

    private void confirmDelete(int i) {
        longPress(i).findViewById(R.id.bs_delete_student).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps it
        // for the caller once a poll finds it.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    private List<Long> storedIds(String user) throws Exception {
        return offMain(() -> {
            List<Long> ids = new ArrayList<>();
            for (Student s : App_DB.getInstance(app).studentDao().getStudents(user)) ids.add(s.stuId);
            // Sorting makes comparisons independent of the order the DAO returns.
            Collections.sort(ids);
            return ids;
        });
    }

    private static Student student(String user, long id, String name) {
        // Only the user, id and name vary; every other field takes a fixed value.
        return new Student(user, (byte) 1, id, "", name, (byte) 1, "", (byte) 1, "", (byte) 1, "", (byte) 1, "", 'M', "", "", "");
    }

    /** Changes the stand-in server's state behind the app's back. */
    private void serverPost(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.website_base) + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // The server answers 200 even when its JSON result is ERROR, so this proves only that the
        // path was handled without failing.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
