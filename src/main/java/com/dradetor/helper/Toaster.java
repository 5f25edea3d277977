/*
 * Wraps Toast so callers keep one context and pick the length by method.
 */
package com.dradetor.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short and long toasts for one context.
 */
public class Toaster {
    /**
     * Every toast this object shows uses this context.
     */
    private Context context;

    public Toaster(Context context) {
        this.context = context;
    }

    public void displayToastLONG(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void displayToastSHORT(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
