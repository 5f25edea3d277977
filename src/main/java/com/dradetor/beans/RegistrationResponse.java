package com.dradetor.beans;

/**
 * Answer of auth/register. The signup screen does not read it.
 */
public class RegistrationResponse {
    private String status;
    private String message;
}
