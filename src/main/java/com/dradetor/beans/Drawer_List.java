/*
 * Holds one drawer entry as a name string and an integer id, read and written only through plain
 * getters and setters.
 */
package com.dradetor.beans;

public class Drawer_List  {

    private String Image_name;
    private int Image_id;


    public String getImage_name() {
        return Image_name;
    }

    public void setImage_name(String image_name) {
        Image_name = image_name;
    }

    public int getImage_id() {
        return Image_id;
    }

    public void setImage_id(int image_id) {
        Image_id = image_id;
    }
}
