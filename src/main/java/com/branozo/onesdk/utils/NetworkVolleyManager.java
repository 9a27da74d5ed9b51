/*
 * Lazily makes one request queue on first use and hands every later request to it.
 */
package com.branozo.onesdk.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the application.
 */
public class NetworkVolleyManager {

    private static NetworkVolleyManager instance = null;
    private final RequestQueue requestQueue;

    private NetworkVolleyManager(Context context) {
        // The application context keeps the long-lived queue from holding an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads cannot build two queues; the context passed on later calls is
     * ignored.
     */
    public static synchronized NetworkVolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkVolleyManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
