package com.dradetor.beans;

/**
 * Answer of the profile, password and points requests: a status and a message to show.
 */
public class UserDetail {
    private String status;
    private String message;

    public String getMessage() {
        return message;
    }
}
