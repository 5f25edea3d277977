/*
 * Shows a static screen by inflating its layout into the base activity's frame container.
 */
package com.dradetor.activity;

import android.os.Bundle;

import com.dradetor.R;

public class AboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_aboutus, mBaseFrameContainer);
    }
}
