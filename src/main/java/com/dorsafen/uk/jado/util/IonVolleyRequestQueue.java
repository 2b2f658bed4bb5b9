package com.dorsafen.uk.jado.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide Volley queue, built once over the application context so it outlives the caller.
 */
public class IonVolleyRequestQueue {

    private static IonVolleyRequestQueue instance;
    private final RequestQueue requestQueue;

    private IonVolleyRequestQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized IonVolleyRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new IonVolleyRequestQueue(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Cancelled requests deliver neither a response nor an error.
     */
    public void cancelRequestQueue(String tag) {
        requestQueue.cancelAll(tag);
    }
}
