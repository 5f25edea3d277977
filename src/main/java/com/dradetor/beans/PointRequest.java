/*
 * Holds the request list answer: a status and a list of Items, each with its time, points,
 * approval, remark and type as strings.
 */
package com.dradetor.beans;

import java.util.ArrayList;

/**
 * Answer of GET points/requests: the user's deposit and withdrawal requests.
 */
public class PointRequest {
    private String status;
    /**
     * Has no initializer and no setter, so it stays null unless set while parsing; readers should
     * check it before iterating.
     */
    private ArrayList<Items> items;

    public ArrayList<Items> getItems() {
        return items;
    }

    public static class Items {
        private String requested_on;
        private String points;
        private String approved;
        private String remark;
        private String type;

        public String getRequested_on() {
            return requested_on;
        }

        public String getPoints() {
            return points;
        }

        public String getApproved() {
            return approved;
        }

        public String getRemark() {
            return remark;
        }

        public String getType() {
            return type;
        }
    }
}
