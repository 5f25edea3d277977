package com.dradetor.beans;

/**
 * Answer of GET points: the wallet balance as a string.
 */
public class Balance {
    private String status;
    private String balance;

    public String getStatus() {
        return status;
    }

    public String getBalance() {
        return balance;
    }
}
