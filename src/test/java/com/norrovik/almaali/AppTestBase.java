/*
 * Abstract Robolectric base class. @Before resets the app state that would otherwise survive
 * between tests: the SchoolServer, WorkManager, the Firebase sign-in, the App_DB static and
 * Material's snackbar manager. @After stops the server. Background work is driven from the single
 * test thread by waitFor, which pumps the main looper; offMain, settle and the subclasses' waits
 * all build on it.
 */
package com.norrovik.almaali;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.auth.FirebaseAuth;
import com.norrovik.school.DB_ROOM.App_DB;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import stubserver.SchoolServer;

/**
 * Each test gets a fresh stand-in school server on website_base's port, fresh preferences, a fresh
 * database and a test WorkManager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected SharedPreferences prefs;
    protected SchoolServer server;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application, so these preferences start out empty.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The server is started before any activity is built, so the app's first requests reach
        // it.
        restartServer();
        // SynchronousExecutor runs work on the calling thread, but a request still waits on its
        // constraints until the test driver marks them met.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // FirebaseAuth is a process-wide singleton, so signing out gives each test a signed-out
        // start.
        FirebaseAuth.getInstance().signOut();
        // App_DB's private static instance is set to null by reflection, so no database from an
        // earlier test is carried over.
        Field db = App_DB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // Material keeps the shown snackbar in a static: one an earlier test left up would hold the next back.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void restartServer() throws IOException {
        // The port is taken from the website_base string resource, so the app's own URLs reach
        // this server. Uri.getPort returns -1 when the URL has no port.
        server = SchoolServer.start(Uri.parse(app.getString(R.string.website_base)).getPort());
    }

    /** Runs a job off the main thread (Room refuses it there) while the main looper, where Volley answers, runs. */
    protected <T> T offMain(Callable<T> job) {
        // The job runs on a new thread while this thread pumps the main looper through waitFor. A
        // job that throws is rethrown wrapped in AssertionError, and a job that runs longer than
        // 10 s fails the timeout.
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task).start();
        waitFor(task::isDone);
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A pull to refresh: the layout calls its listener at the end of an animation Robolectric does not draw. */
    protected static void refresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is a private field. A library version without that field makes the lookup
        // throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The layout is put into the refreshing state before its listener is called, the same
        // order a real pull produces.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Runs the main looper, where Volley and Room answer, until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline is checked only between passes, so one slow idle can run past 10 s. A
        // condition that is already true returns at once without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle() runs only tasks that are already due; the paused clock does not move. The 20
            // ms sleep that follows lets Volley's threads, Room and offMain jobs post their
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending network and database work finish. */
    protected void settle() {
        // A time-only condition keeps the looper pumped for 1.5 s, so replies that arrive during
        // that time are delivered; a plain sleep would deliver none.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The texts of the visible TextViews under a view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree, so the recursion stops there. INVISIBLE and GONE
        // both count as hidden.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Only non-empty texts are collected, in depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
