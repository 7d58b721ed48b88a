package com.norrovik.school.ACTIVITIES;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrovik.almaali.R;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.WORKERS.FCM_TOKEN_REFRESH_WORKER;

import adapters.TabPagerAdapter;

import androidx.work.WorkManager;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import fragments.AddStudentFragment;
import app.home.MainFragment;
import app.home.MessagesFragment;
import app.home.ModalFragment;
import app.home.StudentListFragment;
import app.home.WelcomeFragment;

import helpers.RequestQueueManager;
import database.ChatDao;
import db.StudentDao;
import utils.DimenUtils;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

public class AC_MAIN extends BaseActivity {

    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    BottomSheetDialog userMenuSheet;
    View userMenuView;
    int fabIconRes;
    private AlertDialog.Builder logoutDialogBuilder;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private TabPagerAdapter pagerAdapter;

    private int modalIcon = 0;
    private String modalTitle = "";
    private String modalMessage = "";
    private String modalType = "";

    ChatDao chatDao;
    /** The unread count the tab badge observes now; each call to getUnreadCount makes a new one. */
    LiveData<Integer> unreadCount;
    ActivityResultLauncher<Intent> loginLauncher;
    ActivityResultLauncher<Intent> phoneLoginLauncher;
    LifecycleOwner lifecycleOwner;
    Fragment messagesFragment;

    /**
     * Runs on every resume. It returns early only when all three flags are set and the saved
     * version is 9, the same app_version the logout request sends; otherwise the token work is
     * queued again.
     */
    private void registerFcmToken() {
        boolean isTopicUnsubscribed = prefs.getBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", false);
        boolean isTopicSubscribed = prefs.getBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", false);
        boolean isTokenSent = prefs.getBoolean("REF_IS_TOKEN_SENT", false);
        int savedVersion = prefs.getInt("REF_ONLINE_APP_VERSION", 0);

        if (isTopicUnsubscribed && isTopicSubscribed && isTokenSent && savedVersion == 9) return;

        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest tokenWorkRequest = new OneTimeWorkRequest.Builder(FCM_TOKEN_REFRESH_WORKER.class).setConstraints(constraints).build();

        // Without a stored token, one is fetched and saved first. The listener is tied to this
        // activity, so it is dropped if the activity stops before the token arrives.
        if (prefs.getString("TOKEN_ID", "").equals("")) {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this, tokenId -> saveTokenAndRegister(tokenWorkRequest, tokenId));
        } else {
            // ExistingWorkPolicy.KEEP leaves a request already queued under "FCM_TOKEN_WORKER" in
            // place, so repeated resumes do not stack duplicates.
            WorkManager.getInstance(getApplicationContext()).beginUniqueWork("FCM_TOKEN_WORKER", ExistingWorkPolicy.KEEP, tokenWorkRequest).enqueue();
        }
        Log.d("Token id ", prefs.getString("TOKEN_ID", ""));
    }

    /**
     * Puts the student list at pager position 1 and into par_sys_tab_container, clearing that
     * container's views first, then shows the FAB. Any failure ends as a toast.
     */
    private void showStudentsFragment() {
        try {
            StudentListFragment stuListFragment = StudentListFragment.newInstance();
            pagerAdapter.replaceFragment(stuListFragment, 1);

            ViewGroup tabs_containers = findViewById(R.id.par_sys_tab_container);
            int id = tabs_containers.getId();
            tabs_containers.removeAllViews();
            getSupportFragmentManager().beginTransaction().replace(id, stuListFragment).commit();
            fab.show();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as showStudentsFragment but with the welcome page, used after logout; here the
     * FAB is hidden.
     */
    private void showGroupsFragment() {
        try {
            WelcomeFragment wMsg = WelcomeFragment.newInstance();
            pagerAdapter.replaceFragment(wMsg, 1);

            ViewGroup tabs_containers = findViewById(R.id.par_sys_tab_container);
            int id = tabs_containers.getId();
            tabs_containers.removeAllViews();
            getSupportFragmentManager().beginTransaction().replace(id, wMsg).commit();
            fab.hide();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_main;
    }

    /**
     * The toggle must see configuration changes so its drawer indicator stays in step.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Binds all Views
     */
    private void bindViews() {
        tabLayout = findViewById(R.id.tabLayout1);
        viewPager = findViewById(R.id.viewPager1);
        fab = findViewById(R.id.FAB);
    }

    /**
     * Sets up tab selection listener (handles tinting on select/deselect),
     * FAB click listener and navigation item listener.
     */
    private void setupListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabTxt = view.findViewById(R.id.tab_label);
                    // The remote config colours must be valid for Color.parseColor, such as
                    // "#RRGGBB"; an empty or malformed value throws IllegalArgumentException.
                    tabTxt.setTextColor(Color.parseColor(remoteConfig.getString("RC_TabNotSelectedColor")));
                    ImageView tabImg = view.findViewById(R.id.tab_icon);
                    tabImg.setColorFilter(Color.parseColor(remoteConfig.getString("RC_TabNotSelectedColor")), PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabTxt = view.findViewById(R.id.tab_label);
                    tabTxt.setTextColor(Color.parseColor(remoteConfig.getString("RC_TabSelectedColor")));
                    ImageView tabImg = view.findViewById(R.id.tab_icon);
                    tabImg.setColorFilter(Color.parseColor(remoteConfig.getString("RC_TabSelectedColor")), PorterDuff.Mode.SRC_IN);

                    // Update the FAB for the newly selected tab
                    updateFabIcon();
                }
            }
        });

        fab.setOnClickListener(this::onFabClick);

        navigationView.setNavigationItemSelectedListener(this::onNavItemSelected);
    }

    /**
     * Handles error response from logout request
     */
    private void onLogoutError(VolleyError error) {
        // Only the four listed error types show a message; any other error just hides the progress
        // dialog.
        progressDialog.hide();
        Log.d("Log out response", error.toString());
        if (error instanceof NetworkError) {
            Snackbar.make(viewPager, "جهازك غير متصل بشبكة الانترنت", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof ServerError) {
            Snackbar.make(viewPager, "Server error", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof ParseError) {
            Snackbar.make(viewPager, "Parse error", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof TimeoutError) {
            Snackbar.make(viewPager, "انتهى وقت الطلب الرجاء إعادة المحاولة", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the logout request to the server
     */
    private void sendLogoutRequest(String TokenId) {
        // Any earlier request under "LOGOUT", the string also passed to this request below, is
        // cancelled before a new one is queued. onDestroy cancels the same tag.
        try {
            final String req_file = getString(R.string.website_base) + "json/logout.php";
            RequestQueueManager.getInstance(getApplicationContext()).cancelAll("LOGOUT");
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("na", "API_KEY_PLACEHOLDER");
            jsonBody.put("app_version", 9);
            jsonBody.put("token_id", TokenId);
            jsonBody.put("android_id", DimenUtils.getAndroidId(getApplicationContext()));
            jsonBody.put("can_pull", "Y");

            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST,
                    req_file,
                    jsonBody,
                    response -> onLogoutResponse(response),
                    error -> onLogoutError(error)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            request.setTag("LOGOUT");
            request.setShouldCache(false);
            RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles success response from logout request
     */
    private void onLogoutResponse(JSONObject response) {
        // "-1" stands for no signed-in user here and in every prefs read of REF_USER_ID. Observers
        // on the old id are removed before REF_USER_ID changes, then the badge and chat switch to
        // "-1". Any result other than "OK" only hides the progress dialog.
        Log.d("Log out response", response.toString());
        progressDialog.hide();
        try {
            String result = response.getString("result");
            if (result.equals("OK")) {
                String oldId = prefs.getString("REF_USER_ID", "-1");
                unreadCount.removeObservers(lifecycleOwner);

                prefs.edit().putString("REF_USER_ID", "-1").apply();
                prefs.edit().putBoolean("REF_IS_TOKEN_SENT", true).apply();

                unreadCount = chatDao.getUnreadCount("-1", (byte) 2);
                unreadCount.observe(lifecycleOwner, counter -> updateTabBadge(counter));
                ((MessagesFragment) messagesFragment).observeChats(oldId, "-1", true);

                try {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        FirebaseAuth.getInstance().signOut();
                    }
                } catch (Exception e) {
                }
                if (optionsMenu != null) {
                    optionsMenu.findItem(R.id.action_log_out).setVisible(false);
                }
                if (navMenu != null) {
                    navMenu.findItem(R.id.action_log_out).setVisible(false);
                }
                showGroupsFragment();
                // Database work runs on a new thread because Room rejects queries on the main
                // thread by default.
                new Thread(this::clearCacheDb).start();
            }
        } catch (Exception e) {
            progressDialog.hide();
            Snackbar.make(viewPager, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Log out (with token fetch or direct if already present)
     */
    private void logout() {
        // A stored token longer than 5 characters is used as is. Otherwise a fresh one is fetched,
        // saved and then sent.
        showProgress("تسجيل الخروج ...");
        String tokenId = prefs.getString("TOKEN_ID", "");
        if (tokenId.length() > 5) {
            sendLogoutRequest(tokenId);
        } else {
            // Not bound to this activity, so a stop before the token arrives doesn't drop it; a
            // failed fetch hides the progress dialog and says so.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(newTokenId -> onTokenForLogout(newTokenId))
                    .addOnFailureListener(e -> {
                        progressDialog.hide();
                        Snackbar.make(viewPager, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى", Snackbar.LENGTH_LONG).show();
                    });
        }
    }

    /**
     * Opens share app intent
     */
    private void shareApp() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareSubject = getString(R.string.share_app_subject_message);
        String shareMessage = getString(R.string.share_app_body_message);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(intent, "مشاركة باستخدام"));
    }

    /**
     * Shows about app modal
     */
    private void showAboutApp() {
        modalType = "about";
        modalIcon = R.drawable.ic_round;
        modalTitle = "";
        modalMessage = "الإصدار 1.0.0\nبرمجة م . سامي خالد\ndeveloper@mail.example\n";
        showAboutModal();
    }

    /**
     * Shows the info modal with the current modal fields
     */
    private void showAboutModal() {
        // Removing an earlier "modal" fragment in the same transaction keeps one dialog at a time,
        // and the back stack entry lets Back dismiss it. show(ft, "modal") commits the
        // transaction.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("modal");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        ModalFragment modal = ModalFragment.newInstance(modalType, modalIcon, modalTitle, modalMessage);
        modal.show(ft, "modal");
    }

    /**
     * Shows "Add student" dialog
     */
    private void showAddStudentDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("modal2");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        AddStudentFragment modal2 = AddStudentFragment.newInstance();
        modal2.show(ft, "modal2");
    }

    /**
     * Sets up ViewPager tabs with fragments and icon setup
     */
    private void setupTabs() {
        // The order of addFragment fixes the positions used elsewhere. Position 0 is messages,
        // read by every badge method. Position 1 is the student or welcome page, replaced by index
        // 1 and read by passDataToFragment. Position 2 is home, selected at the end.
        String userId = prefs.getString("REF_USER_ID", "-1");
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        messagesFragment = MessagesFragment.newInstance();
        pagerAdapter.addFragment(messagesFragment, "الرسائل", R.drawable.ic_message_black_24dp);
        pagerAdapter.addFragment(
                userId.equals("-1") ? WelcomeFragment.newInstance() : StudentListFragment.newInstance(),
                "متابعة الطلاب",
                R.drawable.ic_group_black_24dp
        );
        pagerAdapter.addFragment(MainFragment.newInstance(), "الرئيسية", R.drawable.ic_home_black_24dp);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 4 keeps every page alive, so messagesFragment stays created
        // for the observeChats calls after login and logout.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);

        // Custom tab views
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i, this));
        }

        // Select the home tab
        TabLayout.Tab selTab = tabLayout.getTabAt(2);
        selTab.select();
    }

    /**
     * Handles fetched FCM token for registration
     */
    private void saveTokenAndRegister(OneTimeWorkRequest tokenWorkRequest, String newTokenId) {
        prefs.edit().putString("TOKEN_ID", newTokenId).apply();
        WorkManager.getInstance(getApplicationContext())
                .beginUniqueWork("FCM_TOKEN_WORKER", ExistingWorkPolicy.KEEP, tokenWorkRequest)
                .enqueue();
    }

    /**
     * FAB click handler
     */
    private void onFabClick(View view) {
        // fabIconRes starts at 0 and matches neither icon, so clicks do nothing until
        // updateFabIcon has run.
        if (fabIconRes == R.drawable.ic_person_add_black_24dp) {
            showAddStudentDialog();
        } else if (fabIconRes == R.drawable.ic_menu_black_24dp) {
            showUserMenu();
        }
    }

    /**
     * Handles navigation menu item selection
     */
    private boolean onNavItemSelected(MenuItem item) {
        // The drawer closes for every item, and returning true marks the item as handled.
        int id = item.getItemId();
        if (id == R.id.action_send_notes) {
            Intent intent = new Intent(this, AC_SEND_NOTES.class);
            startActivity(intent);
        } else if (id == R.id.action_log_out) {
            logoutDialogBuilder.create().show();
        } else if (id == R.id.action_share_app) {
            shareApp();
        } else if (id == R.id.action_about_app) {
            showAboutApp();
        }
        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Updates unread message badge on Messages tab
     */
    private void updateTabBadge(Integer counter) {
        // counter is unboxed, so a null value would throw. Tab 0 must already have its custom view
        // from setupTabs.
        TextView tv = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.badge_counter);
        if (counter > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(counter));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes all stored students
     */
    private void clearCacheDb() {
        try {
            StudentDao sDao = App_DB.getInstance(getApplicationContext()).studentDao();
            sDao.delete(sDao.getAll());
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles token for logout
     */
    private void onTokenForLogout(String newTokenId) {
        prefs.edit().putString("TOKEN_ID", newTokenId).apply();
        sendLogoutRequest(newTokenId);
    }

    /**
     * Click listeners for bottom sheet menu actions
     */
    private void openGradeMonthReport(View v) {
        userMenuSheet.dismiss();
        Intent intent = new Intent(this, AC_SYS__PAR_GRADE_MONTH.class);
        intent.putExtra("user_id", prefs.getString("REF_USER_ID", "-1"));
        startActivity(intent);
    }

    private void openGradeSemReport(View v) {
        userMenuSheet.dismiss();
        Intent intent = new Intent(this, AC_SYS__PAR_GRADE_SEM.class);
        intent.putExtra("user_id", prefs.getString("REF_USER_ID", "-1"));
        startActivity(intent);
    }

    private void openAbsenceBook(View v) {
        userMenuSheet.dismiss();
        Intent intent = new Intent(this, AC_SYS__PAR_ABS_BOOK.class);
        intent.putExtra("user_id", prefs.getString("REF_USER_ID", "-1"));
        startActivity(intent);
    }

    private void onAddStudentClick(View v) {
        userMenuSheet.dismiss();
        showAddStudentDialog();
    }

    private void openAccountBook(View view) {
        userMenuSheet.dismiss();
        Intent intent = new Intent(this, AC_SYS__PAR_ACC_BOOK.class);
        intent.putExtra("user_id", prefs.getString("REF_USER_ID", "-1"));
        startActivity(intent);
    }

    /**
     * Click handler for logout confirmation dialog
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        logout();
    }

    /**
     * Observes tab badge counter when starting
     */
    private void updateTabBadgeOnStart(Integer counter) {
        TextView tv = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.badge_counter);
        if (counter > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(counter));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Handles when badge counter results after parent login
     */
    private void updateTabBadgeAfterLogin(Integer counter) {
        TextView tv = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.badge_counter);
        if (counter > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(counter));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the result of the username/password login
     */
    private void onLoginResult(ActivityResult result) {
        // The new id is read from prefs, so AC_LOGIN has to store REF_USER_ID before returning
        // RESULT_OK. Observers on "-1" are removed before the new id is observed, so the badge
        // follows only the signed-in user.
        if (result.getResultCode() == RESULT_OK) {
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.action_log_out).setVisible(true);
            }
            if (navMenu != null) {
                navMenu.findItem(R.id.action_log_out).setVisible(true);
            }

            showStudentsFragment();
            String newId = prefs.getString("REF_USER_ID", "-1");

            unreadCount.removeObservers(lifecycleOwner);
            unreadCount = chatDao.getUnreadCount(newId, (byte) 2);
            unreadCount.observe(lifecycleOwner, counter -> updateTabBadgeAfterLogin(counter));

            ((MessagesFragment) messagesFragment).observeChats("-1", newId, true);
        }
    }

    /**
     * Handles when badge counter results after parent phone login
     */
    private void updateTabBadgeAfterSwitch(Integer counter) {
        TextView tv = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.badge_counter);
        if (counter > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(counter));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Handles login result after phone number authentication
     */
    private void onPhoneLoginResult(ActivityResult result) {
        // A Firebase user must exist after RESULT_OK; requireNonNull throws otherwise. Setting
        // REF_IS_TOKEN_SENT to false makes registerFcmToken queue the token work again on the next
        // resume.
        if (result.getResultCode() == RESULT_OK) {
            String newId = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();
            prefs.edit().putString("REF_USER_ID", newId).apply();
            prefs.edit().putBoolean("REF_IS_TOKEN_SENT", false).apply();

            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.action_log_out).setVisible(true);
            }
            if (navMenu != null) {
                navMenu.findItem(R.id.action_log_out).setVisible(true);
            }

            showStudentsFragment();
            String storedId = prefs.getString("REF_USER_ID", "-1");
            unreadCount.removeObservers(lifecycleOwner);
            unreadCount = chatDao.getUnreadCount(storedId, (byte) 2);
            unreadCount.observe(lifecycleOwner, counter -> updateTabBadgeAfterSwitch(counter));
            ((MessagesFragment) messagesFragment).observeChats("-1", storedId, true);
        }
    }

    /**
     * Clears Glide disk cache; runs on a background thread
     */
    private void clearGlideCache() {
        // Glide's clearDiskCache must not run on the main thread, so this is only started from a
        // new thread. The timestamp is written only when clearing succeeds, so after a failure the
        // next onDestroy tries again.
        try {
            Glide.get(getApplicationContext()).clearDiskCache();
            prefs.edit().putLong("LAST_DELETE_CATCH_TIME", System.currentTimeMillis()).apply();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception here shows a toast and skips all later setup steps.
        try {
            showBackButton = false;
            toolbarTitle = getString(R.string.app_bar_title);
            // The fields above are set before super.onCreate so they are ready for it. Views are
            // looked up only after that call, since this method never sets the layout itself.
            super.onCreate(savedInstanceState);

            // Setup drawer & navigation
            Toolbar toolbar = findViewById(R.id.toolbar);
            drawerLayout = findViewById(R.id.drawer_layout);
            navigationView = findViewById(R.id.nav_view);
            navMenu = navigationView.getMenu();
            updateLogoutMenuVisibility();
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
            drawerToggle.getDrawerArrowDrawable().setColor(Color.parseColor("#FFFFFF"));
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();

            // Reset to false every time this screen is created.
            prefs.edit().putBoolean("IS_CHAT_STARTED", false).apply();

            // Logout dialog setup
            logoutDialogBuilder = new AlertDialog.Builder(this);
            logoutDialogBuilder.setMessage(" هل تريد بالتأكيد تسجيل الخروج ؟");
            logoutDialogBuilder.setPositiveButton("نعم", this::onLogoutConfirmed);
            logoutDialogBuilder.setNegativeButton("لا", null);

            // Google Play Services check
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
            if (status != ConnectionResult.SUCCESS && googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, 6).show();
            }

            // Bind views and set listeners
            bindViews();
            // Listeners are added before setupTabs, so selecting the home tab there already fires
            // onTabSelected, which tints that tab and sets the FAB. bindViews must run first
            // because both steps use the bound views.
            setupListeners();

            // Tabs and their content
            setupTabs();

            // Tab colors from remote config
            tabLayout.setBackgroundColor(Color.parseColor(remoteConfig.getString("RC_TabBgColor")));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(remoteConfig.getString("RC_TabIndicatorColor")));
            tabLayout.setTabTextColors(
                    Color.parseColor(remoteConfig.getString("RC_TabNotSelectedColor")),
                    Color.parseColor(remoteConfig.getString("RC_TabSelectedColor"))
            );

            // Unread messages badge
            String oldId = prefs.getString("REF_USER_ID", "-1");
            chatDao = App_DB.getInstance(getApplicationContext()).chatDao();
            unreadCount = chatDao.getUnreadCount(oldId, (byte) 2);
            unreadCount.observe(this, counter -> updateTabBadgeOnStart(counter));

            // Activity result launchers
            lifecycleOwner = this;
            // registerForActivityResult has to be called before the activity is started, which is
            // why both launchers are created in onCreate. lifecycleOwner is set just before, for
            // the observer calls made later after login and logout.
            loginLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onLoginResult(result)
            );
            phoneLoginLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onPhoneLoginResult(result)
            );

            startup.AppInitializer.init(getApplicationContext());
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestQueueManager.getInstance(getApplicationContext()).cancelAll("LOGOUT");

        long lastClearTime = prefs.getLong("LAST_DELETE_CATCH_TIME", 0);
        // 25 days is 25 × 86,400,000 = 2,160,000,000 ms. That is above the int maximum of
        // 2,147,483,647, so the L suffix keeps the product from overflowing. With no stored time
        // the default 0 makes the first destroy always clear the cache.
        long twentyFiveDaysMs = 25L * 86400000L;
        if (System.currentTimeMillis() - twentyFiveDaysMs > lastClearTime) {
            new Thread(this::clearGlideCache).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerFcmToken();
    }

    /**
     * The student is passed on only while position 1 holds a StudentListFragment; when the welcome
     * page is there it is dropped.
     */
    public void passDataToFragment(Object student) {
        Fragment fg = pagerAdapter.getItem(1);
        if (fg instanceof StudentListFragment) {
            ((StudentListFragment) fg).onStudentReceived(student);
        }
    }

    /**
     * The FAB is hidden first, so every tab other than the student list ends without one. On the
     * student list, a STU_LIST_COUNT below 2 (including the default 0) gives the add icon, and 2
     * or more gives the menu icon. fabIconRes records which one onFabClick acts on.
     */
    public void updateFabIcon() {
        fab.hide();
        Fragment fg = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fg instanceof StudentListFragment) {
            if (prefs.getInt("STU_LIST_COUNT", 0) < 2) {
                fab.setImageResource(R.drawable.ic_person_add_black_24dp);
                fabIconRes = R.drawable.ic_person_add_black_24dp;
            } else {
                fab.setImageResource(R.drawable.ic_menu_black_24dp);
                fabIconRes = R.drawable.ic_menu_black_24dp;
            }
            fab.show();
        }
    }

    /**
     * Called by the student list whenever its count changes: the FAB follows STU_LIST_COUNT.
     */
    public void refreshStudentCount() {
        updateFabIcon();
    }

    /**
     * navMenu must be assigned before this call, as onCreate does.
     */
    void updateLogoutMenuVisibility() {
        String userId = prefs.getString("REF_USER_ID", "-1");
        navMenu.findItem(R.id.action_log_out).setVisible(!userId.equals("-1"));
    }

    /**
     * The sheet is built once and reused, so its click listeners are attached only once.
     */
    void showUserMenu() {
        if (userMenuSheet == null) {
            userMenuSheet = new BottomSheetDialog(this);
            userMenuView = getLayoutInflater().inflate(R.layout.bs_user_menu, null);
            userMenuSheet.setContentView(userMenuView);

            userMenuView.findViewById(R.id.bs_par_add_stu).setOnClickListener(v -> {
                onAddStudentClick(v);
            });
            userMenuView.findViewById(R.id.bs_par_acc_book).setOnClickListener(v -> {
                openAccountBook(v);
            });
            userMenuView.findViewById(R.id.bs_par_grade_month).setOnClickListener(v -> {
                openGradeMonthReport(v);
            });
            userMenuView.findViewById(R.id.bs_par_grade_sem).setOnClickListener(v -> {
                openGradeSemReport(v);
            });
            userMenuView.findViewById(R.id.bs_par_abs).setOnClickListener(v -> {
                openAbsenceBook(v);
            });
        }
        userMenuSheet.show();
    }

    /**
     * sign_type is matched ignoring case. Values other than "UI_PWD" and "PHONE" do nothing, and
     * so does a phone sign-in whose intent throws while being built.
     */
    public void startSignIn(String sign_type) {
        String conn_type = DimenUtils.getConnectionType(this);
        if (conn_type.equalsIgnoreCase("NOT_CONNECTED")) {
            showMessage(this, "جهازك غير متصل بشبكة الانترنت");
        } else {
            if (sign_type.equalsIgnoreCase("UI_PWD")) {
                Intent intent = new Intent(AC_MAIN.this, AC_LOGIN.class);
                loginLauncher.launch(intent);
            } else if (sign_type.equalsIgnoreCase("PHONE")) {
                List providers = Collections.singletonList(
                        new AuthUI.IdpConfig.PhoneBuilder()
                                .setDefaultCountryIso("Ye").build());
                try {
                    Intent loginIntent = AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .build();
                    phoneLoginLauncher.launch(loginIntent);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
