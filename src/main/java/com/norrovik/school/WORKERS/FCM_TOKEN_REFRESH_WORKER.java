/*
 * Makes sure the stored push token has been reported to the server for app version 9, and moves
 * the device from the ALL topic to ALL2 once. Topic changes are not awaited: their preference
 * flags are set only in success listeners, so a failed change is tried again on a later run. The
 * POST in postTokenRefresh happens only when REF_IS_TOKEN_SENT is false or REF_ONLINE_APP_VERSION
 * is not 9. An ok reply sets both, so later runs return success without network traffic.
 */
package com.norrovik.school.WORKERS;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrovik.almaali.R;

import helpers.RequestQueueManager;

import org.json.JSONObject;

import utils.DimenUtils;

public class FCM_TOKEN_REFRESH_WORKER extends Worker
{
    public FCM_TOKEN_REFRESH_WORKER(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public Result doWork() {
        try
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String tokenID = preferences.getString("TOKEN_ID", "");
            // Without a stored token there is nothing to report, so the run fails rather than
            // posting an empty token.
            if (tokenID.equals(""))
                return Result.failure();

            // The listener may fire after doWork has returned, since the run does not wait for the
            // topic task.
            if (!preferences.getBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", false))
            {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ALL")
                        .addOnSuccessListener(unused -> preferences.edit()
                                .putBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", true).apply());
            }

            if (!preferences.getBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", false))
            {
                FirebaseMessaging.getInstance().subscribeToTopic("ALL2")
                        .addOnSuccessListener(unused -> preferences.edit()
                                .putBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", true).apply());
            }

            int onlineVersion = preferences.getInt("REF_ONLINE_APP_VERSION", 0);
            boolean isTokenSent = preferences.getBoolean("REF_IS_TOKEN_SENT", false);

            // Example: a previous run stored version 9 and sent=true, so this returns at once; a
            // device that stored 8 posts again.
            if (onlineVersion == 9 && isTokenSent)
                return Result.success(); // no need to post again

            // not sent before or app has been updated
            String postResponse = postTokenRefresh(getApplicationContext(), preferences.getString("TOKEN_ID", ""));
            Log.d("Resp of refresh token", postResponse);
            JSONObject resultObj = new JSONObject(postResponse);
            // The match ignores case; a reply lacking result makes get throw, which the catch
            // turns into failure.
            if (resultObj.get("result").toString().equalsIgnoreCase("ok"))
            {
                preferences.edit().putBoolean("REF_IS_TOKEN_SENT", true).apply();
                // Storing 9 alongside the sent flag is what lets the version check above skip
                // later runs.
                preferences.edit().putInt("REF_ONLINE_APP_VERSION", 9).apply();
                return Result.success();
            } else {
                return Result.failure();
            }

        } catch (Exception e)
        {
            return Result.failure();
        }
    }

    private String postTokenRefresh(Context context, String tokenID) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String FCM_TOKEN_URL = context.getString(R.string.website_base) +  "fcm/refresh_token.php";
        // Any queued request tagged FCM_TOKEN is cancelled first so only this post is pending.
        RequestQueueManager.getInstance(context.getApplicationContext()).cancelAll("FCM_TOKEN");
        // When no user is stored, the post carries -1 as USER_ID.
        String userID = preferences.getString("REF_USER_ID", "-1");
        JSONObject postData = new JSONObject();
        try {
            postData.put("app_version", 9);
            postData.put("USER_ID", userID);
            postData.put("ANDROID_ID", DimenUtils.getAndroidId(context));
            postData.put("TOKEN_ID", tokenID);
            postData.put("TYPE", "android");
            postData.put("CAN_PULL", "Y");
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            Request<JSONObject> getRequest = new JsonObjectRequest(Request.Method.POST, FCM_TOKEN_URL, postData, future, future);
            getRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1.0f));
            getRequest.setTag("FCM_TOKEN");
            getRequest.setShouldCache(false);
            RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(getRequest);
            JSONObject responseObj = future.get(); // this will block
            return responseObj.toString();

        } catch (Exception e)
        {
            // This fallback has result ERROR, which fails the ok check in doWork, so network or
            // parse errors end the run as failure.
            return "{'result':'ERROR'}";
        }

    }
}
