/*
 * Carries a plain message string as a Volley error, so it can be handed to Volley error listeners.
 */
package com.dradetor.Volley;

import com.android.volley.VolleyError;

public class CustomError extends VolleyError{
    public CustomError(String exceptionMessage) {
        super(exceptionMessage);
    }
}
