/*
 * Holds one past bid as strings: reference id, bid number, amount, play time, game name, type and
 * subtype. Values are kept exactly as set, with no parsing, checks or defaults, so any of them may
 * be null.
 */
package com.dradetor.beans;

/**
 * One past bid as BidHistoryActivity reads it from the server.
 */
public class BidHistoryItem {
    private String rerenceId;
    private String number;
    /**
     * Amount stays a string; any sum or formatting is up to the reader.
     */
    private String amount;
    private String played_on;
    private String gameName;
    /**
     * Game type and subtype are free strings; nothing here limits their values.
     */
    private String gameType;
    private String subtype;

    public void setRerenceId(String rerenceId) {
        this.rerenceId = rerenceId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPlayed_on() {
        return played_on;
    }

    public void setPlayed_on(String played_on) {
        this.played_on = played_on;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }
}
