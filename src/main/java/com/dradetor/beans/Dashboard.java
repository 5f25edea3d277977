package com.dradetor.beans;

import java.util.ArrayList;

/**
 * Answer of GET dashboard: the games shown on the dashboard.
 */
public class Dashboard {
    private String status;
    private ArrayList<Games> games;

    public ArrayList<Games> getGames() {
        return games;
    }
}
