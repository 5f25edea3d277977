package com.dradetor.controller;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: builds the app-wide managers at start and holds the one Volley queue that
 * CommonController sends through.
 */
public class DradeTor extends Application {

    private static DradeTor instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ControllerManager.createInstance(this);
    }

    public static synchronized DradeTor getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        request.setTag(tag);
        requestQueue.add(request);
    }
}
