package com.dradetor.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradetor.R;
import com.dradetor.controller.ControllerManager;
import com.dradetor.helper.Toaster;

/**
 * Base of the app's screens: a toolbar as action bar with the wallet balance in its menu, and a
 * container that each screen inflates its own layout into.
 */
public class BaseActivity extends AppCompatActivity {

    protected FrameLayout mBaseFrameContainer;
    protected Toaster tost;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mBaseFrameContainer = (FrameLayout) findViewById(R.id.mBaseFrameContainer);
        tost = new Toaster(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallet_menu, menu);
        this.menu = menu;
        UpdateMenuBalance();
        return true;
    }

    /**
     * Shows the stored wallet balance in the menu's action view, once the menu exists.
     */
    public void UpdateMenuBalance() {
        if (menu != null) {
            TextView balance = (TextView) menu.findItem(R.id.wallet_balance).getActionView().findViewById(R.id.tv_wallet_balance);
            balance.setText(getResources().getString(R.string.Rs) + ControllerManager.getInstance().getSpManager().getWalletbalance());
        }
    }

    /**
     * The bar is looked up in the current content view, so a screen that replaces the base layout
     * keeps it working by holding a view with the same id.
     */
    public void showProgressbar() {
        View progressbar = findViewById(R.id.progressbar);
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressbar() {
        View progressbar = findViewById(R.id.progressbar);
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
    }

    public boolean getNetworkState() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public String getDeviceID() {
        return ControllerManager.getInstance().getSpManager().getDeviceID();
    }
}
