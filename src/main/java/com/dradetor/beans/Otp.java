package com.dradetor.beans;

/**
 * Answer of auth/verifyOtp, for both a resend and a check.
 */
public class Otp {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
