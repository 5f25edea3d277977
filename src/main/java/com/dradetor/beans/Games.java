/*
 * Carries one game record in which every field is a string, including the open and close end
 * times, the result and dayRunning, so nothing here parses, orders or checks them. The fields are
 * public and also have getters and setters, so any caller can write them directly without going
 * through a setter.
 */
package com.dradetor.beans;

public class Games {
    public String id;
    public String name;
    /**
     * Times are kept as raw text, so any comparison against the clock or any formatting has to
     * happen in the caller.
     */
    public String open_end_time;
    public String close_end_time;
    public String result;
    public String dayRunning;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpen_end_time() {
        return open_end_time;
    }

    public void setOpen_end_time(String open_end_time) {
        this.open_end_time = open_end_time;
    }

    public String getClose_end_time() {
        return close_end_time;
    }

    public void setClose_end_time(String close_end_time) {
        this.close_end_time = close_end_time;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDayRunning() {
        return dayRunning;
    }

    public void setDayRunning(String dayRunning) {
        this.dayRunning = dayRunning;
    }
}
