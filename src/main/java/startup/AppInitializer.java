/*
 * Builds a periodic request for ONLINE_NOTIFICATION_WORKER that runs every 15 minutes and only
 * while a network connection is up, then enqueues it under a fixed unique name.
 */
package startup;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.norrovik.school.WORKERS.ONLINE_NOTIFICATION_WORKER;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the background message check once per install; later calls keep the queued work.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Context context) {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // 15 minutes is WorkManager's minimum repeat interval; a shorter value would be raised to
        // it.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(ONLINE_NOTIFICATION_WORKER.class, 15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();
        // With KEEP, an already enqueued request stays in place with its schedule. Calling init on
        // every launch therefore never restarts the 15-minute period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("ONLINE_NOTIFICATION_WORKER", ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
