/*
 * Lazily created singleton around one Volley RequestQueue. The queue is built on the application
 * context, so holding it in a static field does not keep an activity alive.
 */
package helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue.
 */
public class RequestQueueManager {
    private static RequestQueueManager instance;
    private final RequestQueue requestQueue;

    private RequestQueueManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The method is synchronized so that two first callers cannot build two queues. Once the
     * instance exists, the context passed in is ignored.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Volley compares tags by reference. Equal string literals such as "ADD_STUDENT" are interned,
     * so a literal tag matches the request tagged with the same literal.
     */
    public void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
