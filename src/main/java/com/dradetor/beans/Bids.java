package com.dradetor.beans;

/**
 * Answer of a bid: a status and the message shown to the player.
 */
public class Bids {
    private String status;
    private String message;

    public String getMessage() {
        return message;
    }
}
