package com.dradetor.beans;

/**
 * Answer of auth/login: the session token, the wallet balance and the user's name and email.
 */
public class LoginResponse {
    private String status;
    private String message;
    private String token;
    private String balance;
    private String full_name;
    private String email;

    public String getToken() {
        return token;
    }

    public String getBalance() {
        return balance;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getEmail() {
        return email;
    }
}
