/*
 * Holds a name, two strings foramt and toamt, and an Android Drawable icon, each with a getter and
 * setter; the strings are stored exactly as given and never parsed here.
 */
package com.dradetor.beans;

import android.graphics.drawable.Drawable;

public class Rate {
    private String name;
    private String foramt;
    private String toamt;
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getForamt() {
        return foramt;
    }

    public void setForamt(String foramt) {
        this.foramt = foramt;
    }

    public String getToamt() {
        return toamt;
    }

    public void setToamt(String toamt) {
        this.toamt = toamt;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
