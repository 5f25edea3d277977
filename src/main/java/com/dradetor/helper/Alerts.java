/*
 * Builds two fixed-text network failure dialogs through one shared builder method.
 */
package com.dradetor.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Network failure dialogs. Each is shown at once and returned; its button calls the listener.
 */
public class Alerts {

    public static AlertDialog internetConnectionErrorAlert(Context context, DialogInterface.OnClickListener listener) {
        return show(context, "No Internet Connection", "Check your internet connection and try again.", listener);
    }

    public static AlertDialog timeoutErrorAlert(Context context, DialogInterface.OnClickListener listener) {
        return show(context, "Connection Timeout", "The server took too long to respond. Please try again.", listener);
    }

    /**
     * Not cancelable, so back presses and outside taps leave it open; the Retry button both
     * dismisses it and runs the listener, and a null listener gives a Retry that only closes.
     */
    private static AlertDialog show(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Retry", listener)
                .create();
        alertDialog.show();
        // Returned already showing, so callers may keep it to dismiss later.
        return alertDialog;
    }
}
