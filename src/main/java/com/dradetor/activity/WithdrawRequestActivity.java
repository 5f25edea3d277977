/*
 * Shows the bid history layout inside the base screen's frame and refreshes the menu balance
 * whenever the screen restarts.
 */
package com.dradetor.activity;

import android.os.Bundle;

import com.dradetor.R;

public class WithdrawRequestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_bidhistory, mBaseFrameContainer);


    }
    @Override
    protected void onRestart() {
        super.onRestart();
        UpdateMenuBalance();
    }
}
