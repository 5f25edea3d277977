/*
 * Shows the help layout inside BaseActivity's frame container, with no other behaviour.
 */
package com.dradetor.activity;

import android.os.Bundle;

import com.dradetor.R;

public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_help, mBaseFrameContainer);
    }
}
