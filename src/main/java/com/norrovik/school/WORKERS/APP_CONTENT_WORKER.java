/*
 * Fetches one piece of app content from the server in the background and stores it in default
 * shared preferences under the key given as the worker's content_code input. doWork calls
 * fetchContent, which blocks on a Volley POST until the JSON reply arrives. The reply's content
 * string is kept only when that key is present. Any exception, or a reply without content, ends
 * the run as failure.
 */
package com.norrovik.school.WORKERS;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.norrovik.almaali.R;

import helpers.RequestQueueManager;

import org.json.JSONObject;

public class APP_CONTENT_WORKER extends Worker
{

    public APP_CONTENT_WORKER(Context appContext, WorkerParameters params)
    {
        super(appContext, params);
    }

    @Override
    public Result doWork() {
        try {
            String fetchCode = getInputData().getString("content_code");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String contentResponse = fetchContent(getApplicationContext(), fetchCode);

            // On a network error fetchContent returns its fallback object, which has no content
            // key, so the else branch reports failure; if the error message itself breaks that
            // JSON text, parsing throws and the catch also reports failure.
            JSONObject resultObj = new JSONObject(contentResponse);
            if (resultObj.has("content"))
            {
                // now save the content to preferences
                preferences.edit().putString(fetchCode, resultObj.getString("content")).apply();
                return Result.success();
            } else {
                return Result.failure();
            }
        } catch(Exception e) {
            return Result.failure();
        }
    }

    private String fetchContent(Context context, String fetchingCode) {
        String CONTENT_URL = context.getString(R.string.website_base) +  "json/app_content.php?code=" + fetchingCode;
        RequestQueueManager.getInstance(getApplicationContext()).cancelAll("GET_CONTENT");
        try {
            JSONObject postData = new JSONObject();
            postData.put("na", "gydhb72057195454987gfgsqa");
            postData.put("app_version", 9);
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            Request<JSONObject> getRequest = new JsonObjectRequest(Request.Method.POST, CONTENT_URL, postData, future, future);
            // With a 10000 ms timeout, one retry and a multiplier of 1.0, the retry may wait 20000
            // ms, so one call can block about 30 seconds in total.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1.0f));
            getRequest.setTag("APP_CONTENT");
            getRequest.setShouldCache(false);
            RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(getRequest);
            // The future serves as both listener and error listener, so Volley errors surface here
            // as exceptions; blocking is acceptable because doWork runs off the main thread.
            JSONObject responseObj = future.get(); // this will block
            return responseObj.toString();

        } catch (Exception e)
        {
            return "{'result':'ERROR','message':'" + e.getMessage() + "'}";
        }
    }


}
