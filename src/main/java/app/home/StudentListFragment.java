/*
 * Shows the signed-in user's students in a RecyclerView, backed by a local Room copy that is shown
 * first and then replaced from the server. onViewCreated starts a worker that reads the stored
 * rows for the user id kept in shared preferences. When it finishes, onLocalLoaded fills the
 * adapter and sends the POST list request, whose reply is parsed on another worker and handed to
 * the UI by updateListUi. A long press opens a bottom sheet that sets selectedStudent, which the
 * chat, confirm, server delete and local delete steps all read; only an "OK" delete reply removes
 * the local row. Every list change ends by writing STU_LIST_COUNT and calling the activity's
 * refreshStudentCount.
 */
package app.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.norrovik.almaali.R;
import com.norrovik.school.ACTIVITIES.AC_CHAT;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_ST_MAIN;
import com.norrovik.school.DB_ROOM.App_DB;

import adapters.StudentAdapter;

import helpers.ItemSpacingDecoration;
import helpers.RequestQueueManager;

import db.Student;
import db.StudentDao;

import listeners.StudentClickListener;

import utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentListFragment extends Fragment {
    /**
     * Built lazily by showProgress and reused for every delete; both onDeleteResponse and
     * onDeleteError hide it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onViewCreated and set again by parseStudent on its worker; it holds REF_USER_ID, read
     * before each request, and STU_LIST_COUNT, written after each list change.
     */
    private SharedPreferences prefs;
    /**
     * Reached from the swipe gesture, from onLocalLoaded after the stored rows are shown, and from
     * retryLoad. Both status views are hidden first, so only the outcome of this request decides
     * which one shows again.
     */
    private void fetchStudentList() {
        noDataView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        String url = getString(R.string.website_base) + "json/stu_list.php";
        // A list request still pending under listTag is cancelled, so after two quick refreshes
        // only the newest reply reaches parseStudentList.
        RequestQueueManager.getInstance(requireActivity().getApplicationContext()).cancelAll(listTag);
        sendListRequest(url);
    }
    @SuppressLint("RestrictedApi")
    private void showMessage(Boolean success, String message) {
        try {
            if (!success) {
                Drawable error_icon = null;
                try {
                    // If the drawable lookup fails, only the icon is lost; the dialog is still
                    // shown.
                    error_icon = AppCompatDrawableManager.get().getDrawable(requireActivity(), R.drawable.ic_error_outline);
                } catch (Exception ignored) {
                }
                if (messageBuilder == null) {
                    messageBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
                }
                messageBuilder.setTitle("خطأ");
                messageBuilder.setMessage(message);
                messageBuilder.setPositiveButton("موافق", null);
                if (error_icon != null) {
                    messageBuilder.setIcon(error_icon);
                }
            } else {
                if (messageBuilder == null) {
                    messageBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
                }
                messageBuilder.setTitle("");
                messageBuilder.setMessage(message);
                messageBuilder.setPositiveButton("موافق", null);
            }
            messageBuilder.show();

        } catch (Exception ignored) {
        }
    }
    /**
     * Shown when the view is created and on retry; hidden once a load succeeds or fails.
     */
    private ContentLoadingProgressBar loadingBar;
    /**
     * Shown only after a load finishes with an empty list.
     */
    private View noDataView;
    /**
     * Shown only after a list request fails while no students are held; clicking it calls
     * retryLoad.
     */
    private View reloadView;
    /**
     * Non-cancelable spinner that covers the screen while the delete request is in flight; it is
     * created once with the deleting message.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("حذف الطالب ...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }
    /**
     * Stops both progress indicators. No error type gets its own message here, so a failed refresh
     * after stored rows were shown leaves those rows visible without a reload view.
     */
    private void onListError(VolleyError error) {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        loadingBar.hide();
        if (error instanceof NetworkError) {
        } else if (error instanceof ServerError) {
        } else if (error instanceof AuthFailureError) {
        } else if (error instanceof ParseError) {
        } else if (error instanceof TimeoutError) {
        }
        if (students.size() == 0) reloadView.setVisibility(View.VISIBLE);
        else reloadView.setVisibility(View.GONE);
    }
    /**
     * Tag shared by every list request, so fetchStudentList and onDestroy can cancel them as a
     * group.
     */
    private final Object listTag = "GET_STU_LIST";
    private void sendListRequest(String url) {
        try {
            // The user id is read fresh for each request; with none stored, "-1" is sent.
            userId = prefs.getString("REF_USER_ID", "-1");
            JSONObject obj = new JSONObject();
            obj.put("na", "API_KEY_PLACEHOLDER");
            obj.put("user_id", userId);
            obj.put("app_version", 9);
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, obj,
                    (response) -> onListResponse(response),
                    this::onListError);
            // 10 s timeout with one retry and backoff multiplier 1. Volley adds timeout ×
            // multiplier before the retry, so the attempts wait 10 s and then 20 s, about 30 s in
            // all before onListError runs.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
            request.setTag(listTag);
            // Not cached, so each refresh reflects the server and never an earlier Volley
            // response.
            request.setShouldCache(false);
            RequestQueueManager.getInstance(requireActivity().getApplicationContext()).addToRequestQueue(request);
        } catch (Exception ignored) {
        }
    }
    /**
     * Volley delivers this on the main thread. Room rejects database access on the main thread by
     * default, so parsing and the table writes move to a new thread.
     */
    private void onListResponse(final JSONObject response) {
        final Thread thread = new Thread(() -> parseStudentList(response));
        thread.start();
    }
    /**
     * Runs on the UI thread after parseStudent has appended one student. The whole adapter is
     * redrawn and the empty view hidden, since the list now has at least one entry.
     */
    private void onStudentsSaved() {
        adapter.notifyDataSetChanged();
        noDataView.setVisibility(View.GONE);
        prefs.edit().putInt("STU_LIST_COUNT", students.size()).apply();
        ((AC_MAIN) requireActivity()).refreshStudentCount();
        Snackbar.make(requireView(), "تمت عملية الاضافة بنجاح", Snackbar.LENGTH_LONG).show();
    }
    /**
     * Runs on a worker thread for one student pushed through onStudentReceived. Missing keys use
     * "0", "" or "M". The student joins the list on the UI thread once stored; a parse or insert
     * failure adds nothing and shows the generic error instead.
     */
    private void parseStudent(Object o) {
        try {
            // Preferences and user id are read again here because this path can run on its own
            // thread, apart from the list flow.
            prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
            userId = prefs.getString("REF_USER_ID", "-1");
            JSONObject obj = (JSONObject) o;
            String bran_id = obj.has("BRAN_ID") ? obj.getString("BRAN_ID") : "0";
            String bran_name = obj.has("BRAN_NAME") ? obj.getString("BRAN_NAME") : "";
            String stu_id = obj.has("STU_ID") ? obj.getString("STU_ID") : "0";
            String stu_name = obj.has("STU_NAME") ? obj.getString("STU_NAME") : "";
            String dep_id = obj.has("DEP_ID") ? obj.getString("DEP_ID") : "0";
            String dep_name = obj.has("DEP_NAME") ? obj.getString("DEP_NAME") : "";
            String level_id = obj.has("LEVEL_ID") ? obj.getString("LEVEL_ID") : "0";
            String level_name = obj.has("LEVEL_NAME") ? obj.getString("LEVEL_NAME") : "";
            String class_id = obj.has("CLASS_ID") ? obj.getString("CLASS_ID") : "0";
            String class_name = obj.has("CLASS_NAME") ? obj.getString("CLASS_NAME") : "";
            String div_id = obj.has("DIV_ID") ? obj.getString("DIV_ID") : "0";
            String div_name = obj.has("DIV_NAME") ? obj.getString("DIV_NAME") : "";
            String gender = obj.has("GENDER") ? obj.getString("GENDER") : "M";
            String bran_dep = obj.has("BRAN_DEP") ? obj.getString("BRAN_DEP") : "";
            String class_div = obj.has("CLASS_DIV") ? obj.getString("CLASS_DIV") : "";
            String img_url = obj.has("IMG_URL") ? obj.getString("IMG_URL") : "";
            // Unlike the list parser, a missing STU_ID defaults to "0" here, so the student is
            // stored with id 0 instead of failing. A present but empty GENDER makes charAt(0)
            // throw, which takes the error path.
            Student student = new Student(userId, Byte.parseByte(bran_id), Long.parseLong(stu_id), bran_name, stu_name, Byte.parseByte(dep_id), dep_name, Byte.parseByte(level_id), level_name, Byte.parseByte(class_id), class_name, Byte.parseByte(div_id), div_name, gender.charAt(0), bran_dep, class_div, img_url);
            // The row is stored before the in-memory list changes, so a failed insert leaves the
            // list untouched.
            studentDao.insert(student);
            runOnUi(() -> {
                students.add(student);
                onStudentsSaved();
            });
        } catch (Exception ex) {
            runOnUi(() -> showMessage(false, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى"));
        }
    }
    /**
     * Posts to the UI thread from a worker, only while the fragment still has its activity and
     * view: a worker that ends after the user left posts nothing.
     */
    private void runOnUi(Runnable r) {
        android.app.Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> {
                if (getView() != null) r.run();
            });
    }
    /**
     * Shared by worker threads and UI code. loadLocalStudents and parseStudentList replace it as a
     * whole, parseStudent's UI callback appends to it, and deleteLocal removes from it.
     */
    private List<Student> students = new ArrayList<>();
   /**
    * Null until the first long press sets it. confirmDelete, openChat, sendDeleteRequest and
    * deleteLocal all read whichever student was long-pressed last.
    */
   private  Student selectedStudent = null;
    /**
     * Only asks the user; the delete starts from the dialog's positive button through
     * onConfirmDelete. The message wording depends on whether the gender is "F".
     */
    private void confirmDelete(View v) {
        if (selectedStudent.gender.toString().equalsIgnoreCase("F")) {
            confirmDialogBuilder.setMessage(" هل تريد بالتأكيد حذف الطالبة\n " + selectedStudent.stuName + " ؟");
        } else
            confirmDialogBuilder.setMessage(" هل تريد بالتأكيد حذف الطالب\n " + selectedStudent.stuName + " ؟");
        confirmDialogBuilder.create().show();
        bottomSheet.hide();
    }
    /**
     * Opens the chat screen with message type 2 for the selected student. The sender_name text is
     * chosen by comparing the gender with "M", so any other value gets the second wording.
     */
    private void openChat(View v) {
        Intent intent = new Intent(getContext(), AC_CHAT.class);
        intent.putExtra("message_type", (byte) 2);
        intent.putExtra("stu_id", selectedStudent.stuId);
        intent.putExtra("stu_name", selectedStudent.stuName);
        String s = String.valueOf(selectedStudent.gender);
        intent.putExtra("sender_name", s.equalsIgnoreCase("M")? "الرسائل الخاصة بالطالب":"الرسائل الخاصة بالطالبة");
        startActivity(intent);
        bottomSheet.hide();
    }
    /**
     * Click handler of the reload view: shows the loading bar again, then refetches.
     */
    private void retryLoad(View v) {
        loadingBar.show();
        fetchStudentList();
    }
    /**
     * Posted by parseStudentList whether or not parsing succeeded. After a failed parse it redraws
     * the old list, and the spinners still stop. The empty view follows the list size.
     */
    private void updateListUi() {
        try {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            loadingBar.hide();
            adapter.setStudents(students);
            adapter.notifyDataSetChanged();
            prefs.edit().putInt("STU_LIST_COUNT", students.size()).apply();
            ((AC_MAIN) requireActivity()).refreshStudentCount();
            noDataView.setVisibility(students.size() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }
    /**
     * Runs on a worker thread started by onListResponse, one at a time. The list is replaced only
     * when "result" is a JSONArray and every member parses; otherwise the old list and stored rows
     * stay. updateListUi is always posted at the end, so the refresh spinner stops even when
     * parsing throws.
     */
    private synchronized void parseStudentList(JSONObject response) {
        try {
            if (response.get("result") instanceof JSONArray) {
                JSONArray data = response.getJSONArray("result");
                // Members go into a new list, which the adapter sees only in updateListUi, so
                // the shown list is never changed off the UI thread.
                List<Student> parsed = new ArrayList<>();
                JSONObject member;
                for (int j = 0; j < data.length(); j++) {
                    member = data.getJSONObject(j);
                    // Each member starts from these defaults, so a missing key never takes the
                    // previous member's value.
                    String bran_id = "1", bran_name = "";
                    String stu_id = "", stu_name = "";
                    String dep_id = "0", dep_name = "";
                    String level_id = "0", level_name = "";
                    String class_id = "0", class_name = "";
                    String div_id = "0", div_name = "";
                    String gender = "M", bran_dep = "", class_div = "", img_url = "";
                    if (member.has("BRAN_ID")) bran_id = member.getString("BRAN_ID");
                    if (member.has("BRAN_NAME")) bran_name = member.getString("BRAN_NAME");
                    if (member.has("STU_ID")) stu_id = member.getString("STU_ID");
                    if (member.has("STU_NAME")) stu_name = member.getString("STU_NAME");
                    if (member.has("DEP_ID")) dep_id = member.getString("DEP_ID");
                    if (member.has("DEP_NAME")) dep_name = member.getString("DEP_NAME");
                    if (member.has("LEVEL_ID")) level_id = member.getString("LEVEL_ID");
                    if (member.has("LEVEL_NAME")) level_name = member.getString("LEVEL_NAME");
                    if (member.has("CLASS_ID")) class_id = member.getString("CLASS_ID");
                    if (member.has("CLASS_NAME")) class_name = member.getString("CLASS_NAME");
                    if (member.has("DIV_ID")) div_id = member.getString("DIV_ID");
                    if (member.has("DIV_NAME")) div_name = member.getString("DIV_NAME");
                    if (member.has("GENDER")) gender = member.getString("GENDER");
                    if (member.has("BRAN_DEP")) bran_dep = member.getString("BRAN_DEP");
                    if (member.has("CLASS_DIV")) class_div = member.getString("CLASS_DIV");
                    if (member.has("IMG_URL")) img_url = member.getString("IMG_URL");
                    // Byte.parseByte accepts only -128..127, so an id such as "130" throws
                    // NumberFormatException. stu_id starts as "", so a member without STU_ID
                    // throws too. Any throw leaves the loop before the stored rows are touched.
                    Student student = new Student(userId, Byte.parseByte(bran_id), Long.parseLong(stu_id), bran_name, stu_name, Byte.parseByte(dep_id), dep_name, Byte.parseByte(level_id), level_name, Byte.parseByte(class_id), class_name, Byte.parseByte(div_id), div_name, gender.charAt(0), bran_dep, class_div, img_url);
                    parsed.add(student);
                }
                // Stored rows are deleted by matching the current in-memory list, then the new
                // list is stored and takes its place.
                studentDao.deleteAll(students);
                studentDao.insertAll(parsed);
                students = parsed;
            }
        } catch (Exception ignored) {
        }
        runOnUi(this::updateListUi);
    }
    /**
     * Runs on loadThread. Replaces the list with the stored rows of the current user id, or of
     * "-1" when none is stored, then hands off to onLocalLoaded on the UI thread.
     */
    private void loadLocalStudents() {
        String user_id = prefs.getString("REF_USER_ID", "-1");
        students = studentDao.getStudents(user_id);
        runOnUi(this::onLocalLoaded);
    }
    /**
     * Runs inside the Room transaction opened by deleteFromDatabase, using the DAO passed in
     * rather than the field. The row is deleted first, then the same student is removed from the
     * in-memory list.
     */
    private void deleteLocal(StudentDao studentDao) {

        studentDao.delete(selectedStudent);
        students.remove(selectedStudent);
    }
    /**
     * UI-thread step after a local delete: redraws, stores the new count and shows the empty view
     * when the last student is gone. Exceptions, for example a detached activity, are swallowed.
     */
    private void onDeleteLocalDone() {
        try {
            adapter.notifyDataSetChanged();
            prefs.edit().putInt("STU_LIST_COUNT", students.size()).apply();
            ((AC_MAIN) getActivity()).refreshStudentCount();
            Snackbar.make(requireView(), "تمت عملية الحذف بنجاح", Snackbar.LENGTH_LONG).show();
            if (students.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Runs on deleteThread. The UI update is posted only after runInTransaction returns, so the
     * adapter redraws after the row is gone.
     */
    private void deleteFromDatabase() {
        App_DB db = App_DB.getInstance(requireActivity().getApplicationContext());
        final StudentDao studentDao = db.studentDao();
        db.runInTransaction(() -> deleteLocal(studentDao));
        runOnUi(this::onDeleteLocalDone);
    }
    /**
     * A Thread can be started only once. deleteThread is rebuilt in onDeleteResponse when it has
     * already run; loadThread likewise in onViewCreated, which runs again for each new view.
     */
    Thread deleteThread = new Thread(this::deleteFromDatabase);
    Thread loadThread = new Thread(this::loadLocalStudents);
    /**
     * Stored rows appear at once. When there are none, the loading bar stays up until the network
     * replies. fetchStudentList is always called afterwards, so the server list replaces the
     * stored one.
     */
    private void onLocalLoaded() {
        try {
            adapter.setStudents(students);
            adapter.notifyDataSetChanged();
            prefs.edit().putInt("STU_LIST_COUNT", students.size()).apply();
            ((AC_MAIN) requireActivity()).refreshStudentCount();
            if (students.size() > 0) {
                loadingBar.hide();
                noDataView.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
            }
            fetchStudentList();
        } catch (Exception ignored) {
        }
    }
    /**
     * Positive button of the confirm dialog; the button index is not needed.
     */
    private void onConfirmDelete(DialogInterface dialog, int which) {
        deleteStudent();
    }
    /**
     * Takes no arguments; all state is built in onCreateView and onViewCreated.
     */
    public static StudentListFragment newInstance() {
        return new StudentListFragment();
    }
    /**
     * Cancels any delete still pending under deleteTag, shows the blocking spinner, then sends the
     * request for selectedStudent.
     */
    private void deleteStudent() {
        userId = prefs.getString("REF_USER_ID", "-1");
        String url = getString(R.string.website_base) + "stm/stu_delete.php";
        RequestQueueManager.getInstance(getActivity().getApplicationContext()).cancelAll(deleteTag);
        showProgress();
        sendDeleteRequest(url);
    }
    /**
     * Closes all progress views. A network error gets a dialog and a timeout gets a snackbar;
     * other error types only close the progress views.
     */
    private void onDeleteError(VolleyError error) {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        loadingBar.hide();
        progressDialog.hide();
        if (error instanceof NetworkError) {
            showMessage(false, "جهازك غير متصل بشبكة الانترنت");
        } else if (error instanceof ServerError) {
        } else if (error instanceof AuthFailureError) {
        } else if (error instanceof ParseError) {
        } else if (error instanceof TimeoutError) {
            Snackbar.make(getView(), "انتهى وقت الطلب الرجاء إعادة المحاولة", Snackbar.LENGTH_LONG).show();
        }
    }
    private final Object deleteTag = "DELETE_STUDENT";
    /**
     * Posts the user id with the branch and student id of selectedStudent, using the same retry
     * and no-cache rules as the list request.
     */
    private void sendDeleteRequest(String url) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("na", "API_KEY_PLACEHOLDER");
            obj.put("app_version", 9);
            obj.put("user_id", userId);
            obj.put("bran_id", selectedStudent.branId);
            obj.put("stu_id", selectedStudent.stuId);
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, obj,
                    (response) -> onDeleteResponse(response),
                    this::onDeleteError);
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
            request.setTag(deleteTag);
            request.setShouldCache(false);
            RequestQueueManager.getInstance(requireActivity().getApplicationContext()).addToRequestQueue(request);
        } catch (Exception ignored) {
        }
    }
    /**
     * A "result" of "OK" starts the local delete. Any other value shows the server's "message". A
     * missing key throws JSONException and shows the generic error instead.
     */
    private void onDeleteResponse(final JSONObject response) {
        try {
            progressDialog.hide();
            String result = response.getString("result");
            if (result.equals("OK")) {
                // a thread can only be started once
                if (deleteThread.getState() != Thread.State.NEW) {
                    deleteThread = new Thread(this::deleteFromDatabase);
                }
                deleteThread.start();
            } else {
                String message = response.getString("message");
                showMessage(false, message);
            }
        } catch (Exception ex) {
            showMessage(false, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");
        }
    }
    /**
     * Needs the adapter and reloadView from onCreateView and the bottom sheet inflated earlier in
     * onViewCreated, so it is called only after both exist.
     */
    private void setupListeners() {
        adapter.setClickListener(new StudentClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                try {
                    Intent intent = new Intent(getContext(), AC_ST_MAIN.class);
                    // The tapped position indexes the fragment's list; a position outside it
                    // throws and the tap is ignored.
                    final Student s = students.get(position);
                    intent.putExtra("stu_id", s.stuId);
                    intent.putExtra("stu_name", s.stuName);
                    intent.putExtra("bran_id", s.branId);
                    intent.putExtra("dep_id", s.depId);
                    intent.putExtra("level_id", s.levelId);
                    intent.putExtra("class_id", s.classId);
                    intent.putExtra("div_id", s.divId);
                    intent.putExtra("bran_name", s.branName);
                    intent.putExtra("dep_name", s.depName);
                    intent.putExtra("class_name", s.className);
                    intent.putExtra("div_name", s.divName);
                    intent.putExtra("bran_dep", s.branDep);
                    intent.putExtra("class_div", s.classDiv);
                    intent.putExtra("gender", s.gender);
                    intent.putExtra("img_url", s.imgUrl);
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
            @Override
            public void onItemLongClick(View itemView, int position) {
                // The long press reads the student from the adapter, not from the fragment's list,
                // and keeps it for the bottom sheet actions.
                selectedStudent = adapter.getStudent(position);
                TextView select_student = bottomSheetView.findViewById(R.id.STU_NAME);
                select_student.setText(selectedStudent.stuName);
                TextView tv_display_stu_messages = bottomSheetView.findViewById(R.id.bs_display_stu_messages_tv);
                TextView tv_chat_with_supervisor = bottomSheetView.findViewById(R.id.bs_chat_with_supervisor_tv);
                TextView tv_delete_student = bottomSheetView.findViewById(R.id.bs_delete_student_tv);
                // The same sheet view is reused for every long press, so the labels are edited in
                // place. One word form is swapped for the other, including the trailing space, so
                // labels switched for one student switch back for the next. The space also keeps a
                // second "F" press from changing text that was already switched.
                if (selectedStudent.gender.toString().equalsIgnoreCase("F")) {
                    tv_display_stu_messages.setText(tv_display_stu_messages.getText().toString().replace("الطالب ", "الطالبة "));
                    tv_chat_with_supervisor.setText(tv_chat_with_supervisor.getText().toString().replace("الطالب ", "الطالبة "));
                    tv_delete_student.setText(tv_delete_student.getText().toString().replace("الطالب ", "الطالبة "));

                } else {
                    tv_display_stu_messages.setText(tv_display_stu_messages.getText().toString().replace("الطالبة ", "الطالب "));
                    tv_chat_with_supervisor.setText(tv_chat_with_supervisor.getText().toString().replace("الطالبة ", "الطالب "));
                    tv_delete_student.setText(tv_delete_student.getText().toString().replace("الطالبة ", "الطالب "));
                }
                bottomSheet.show();
            }
        });
        bottomSheetView.findViewById(R.id.bs_delete_student).setOnClickListener(this::confirmDelete);
        bottomSheetView.findViewById(R.id.bs_display_stu_messages).setOnClickListener(this::openChat);
        reloadView.setOnClickListener(this::retryLoad);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_sys_stu_list, container, false);
        try {
            refreshLayout = root.findViewById(R.id.swipeToRefresh);
            // Swiping refetches without clearing the list, so the rows shown stay in place until
            // the reply arrives.
            refreshLayout.setOnRefreshListener(this::fetchStudentList);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
            RecyclerView listView = root.findViewById(R.id.RV);
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The two spacings are given in dp and converted to pixels for the screen's density.
            listView.addItemDecoration(new ItemSpacingDecoration(DimenUtils.dpToPx(requireContext(), 5), DimenUtils.dpToPx(requireContext(), 40)));
            loadingBar = root.findViewById(R.id.PB);
            loadingBar.show();
            noDataView = root.findViewById(R.id.card_no_data);
            reloadView = root.findViewById(R.id.L_RELOAD);
            adapter = new StudentAdapter(com.bumptech.glide.Glide.with(this), students, getContext());
            listView.setAdapter(adapter);
        } catch (Exception ignored) {
        }
        return root;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestQueueManager.getInstance(requireActivity().getApplicationContext()).cancelAll(listTag);
        RequestQueueManager.getInstance(requireActivity().getApplicationContext()).cancelAll(deleteTag);
    }
    private StudentAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private androidx.appcompat.app.AlertDialog.Builder messageBuilder;
    private StudentDao studentDao;
    /**
     * Starts empty and is overwritten from REF_USER_ID in onViewCreated, sendListRequest,
     * deleteStudent and parseStudent. Parsed rows are tagged with whichever value was read last.
     */
    private String userId = "";
    private AlertDialog.Builder confirmDialogBuilder;
   private  BottomSheetDialog bottomSheet;
    private View bottomSheetView;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext().getApplicationContext());
        studentDao = App_DB.getInstance(requireActivity().getApplicationContext()).studentDao();
        userId = prefs.getString("REF_USER_ID", "-1");
        confirmDialogBuilder = new AlertDialog.Builder(getContext());
        confirmDialogBuilder.setPositiveButton("نعم", this::onConfirmDelete);
        confirmDialogBuilder.setNegativeButton("لا", null);
        bottomSheet = new BottomSheetDialog(requireActivity());
        bottomSheetView = requireActivity().getLayoutInflater().inflate(R.layout.bs_students_list, null);
        bottomSheet.setContentView(bottomSheetView);
        // The supervisor chat row is hidden when the CAN_SEND_UP_MESSAGES resource flag is false.
        if (!getResources().getBoolean(R.bool.CAN_SEND_UP_MESSAGES))
            bottomSheetView.findViewById(R.id.bs_chat_with_supervisor).setVisibility(View.GONE);
        loadingBar.show();
        noDataView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        setupListeners();
        if (loadThread.getState() != Thread.State.NEW) {
            loadThread = new Thread(this::loadLocalStudents);
        }
        loadThread.start();
    }
    /**
     * Each pushed student gets a new thread, so several of these can run at the same time.
     */
    void parseStudentAsync(Object o) {
        final Thread thread = new Thread(() -> parseStudent(o));
        thread.start();
    }
    /**
     * Input that is not a JSONObject is dropped without any message.
     */
    public void onStudentReceived(Object o) {
        if (!(o instanceof JSONObject)) return;
        try {
            parseStudentAsync(o);
        } catch (Exception ignored) {
        }
    }
}
