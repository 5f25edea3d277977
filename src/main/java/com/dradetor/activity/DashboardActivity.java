/*
 * Hosts the main screen after sign-in: a toolbar with a wallet balance item, a navigation drawer
 * and a default fragment in the content container. At creation it reads the login flag and shared
 * preferences, and it requests a fresh balance when logged in; the success listener stores the
 * balance and redraws the toolbar item. onStop stamps a time into preferences and the next onStart
 * compares it with the current time, sending the user to LoginActivity when dateDifference says
 * the gap is not acceptable. Drawer rows are built in a fixed order that onItemClick maps back to
 * screens by position.
 */
package com.dradetor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dradetor.R;
import com.dradetor.adapter.DrawerAdapter;
import com.dradetor.beans.Balance;
import com.dradetor.beans.Drawer_List;
import com.dradetor.controller.CommonController;
import com.dradetor.controller.ControllerManager;
import com.dradetor.fragment.Default_Fragment;
import com.dradetor.helper.Toaster;
import com.dradetor.manager.SpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own click listener and as the item listener passed to the drawer adapter, so drawer
 * taps arrive in onItemClick.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    Fragment fragment;
    RecyclerView recyclerView;
    SpManager spManager;
        DrawerAdapter adapter;
    private  ArrayList<Drawer_List> list_dash_data;
    /**
     * Null until onCreateOptionsMenu runs, so UpdateMenuBalance has to check it before touching
     * the wallet item.
     */
    Menu menu;
    /**
     * Read once in onCreate, so a login state change while this activity lives is not seen by
     * UpdateMenuBalance.
     */
    boolean isLoogedIn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initView();
        spManager=ControllerManager.getInstance().getSpManager();
        // The balance request is only sent for a logged-in user; otherwise the toolbar keeps
        // whatever balance preferences already hold.
        isLoogedIn=ControllerManager.getInstance().getSpManager().isLoggedIn();
        if(isLoogedIn)
        updateBalance();
        // Subscribes this device to the "result" messaging topic on every creation of the
        // dashboard.
        FirebaseMessaging.getInstance().subscribeToTopic("result");
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        final View header=navigationView.getHeaderView(0);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // Asks for the options menu to be rebuilt so onPrepareOptionsMenu rewrites the wallet
            // text from preferences.
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The header name and email are refilled from preferences each time the drawer
                // opens, so profile edits show up without recreating the activity.
                invalidateOptionsMenu();
                TextView txtv_dash_email=(TextView) header.findViewById(R.id.tv_dash_email);
                TextView txtv_dash_username=(TextView) header.findViewById(R.id.tv_dash_username);
                txtv_dash_username.setText(spManager.getFullname());
                txtv_dash_email.setText(spManager.getemail());
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // On first creation the menu is normally not inflated yet, so this call usually does
        // nothing; the wallet text then comes from onPrepareOptionsMenu.
        UpdateMenuBalance();
        recyclerView=(RecyclerView) findViewById(R.id.recycle_drawer);
        setAdapter();
        fragment = new Default_Fragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        // With no stored stop time, the current time is saved and the session check is skipped for
        // this start.
        if(spManager.getLogoutTime().equals("")){
            spManager.setLogoutTime(sdf.format(date));
        }
        else{
            // dateDifference receives the last stop time and now, both in the MM/dd/yyyy HH:mm:ss
            // form; true keeps the user here, false sends them to LoginActivity and closes the
            // dashboard.
            if(spManager.dateDifference(spManager.getLogoutTime(),sdf.format(date))){

            }
            else{
                startActivity(new Intent(DashboardActivity.this,LoginActivity.class));
                DashboardActivity.this.finish();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen, such as a bid or transaction page, redraws the wallet
        // text from the stored balance without a new network request.
        UpdateMenuBalance();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        // Saves when the screen left the foreground; onStart reads this value to measure time
        // spent away.
        spManager.setLogoutTime(sdf.format(date));
    }

    private void updateBalance(){
        Toaster tost = new Toaster(DashboardActivity.this);
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, which counts as offline.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!isConnected) {
            tost.displayToastLONG("Check Netwok Connection ");
        } else {
            CommonController.getInstance().getUpdatedBalance(SuccessListener(),ErrorListener());

        }

    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
           doExit("Do you want to exit?");

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         getMenuInflater().inflate(R.menu.notification_menu, menu);
        this.menu=menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        LinearLayout wallet=(LinearLayout) menu.findItem(R.id.wallet_balance).getActionView();
        ImageView ivWallet=(ImageView) wallet.findViewById(R.id.iv_wallet);
        TextView txtv_cont=(TextView) wallet.findViewById(R.id.tv_wallet_balance);
        // Runs on every menu rebuild, including each drawer open or close, and shows the currency
        // string followed by the stored balance.
        txtv_cont.setText(getResources().getString(R.string.Rs) + ControllerManager.getInstance().getSpManager().getWalletbalance());
        return true;
    }

    public void UpdateMenuBalance() {
        if(menu!=null) {
            LinearLayout wallet = (LinearLayout) menu.findItem(R.id.wallet_balance).getActionView();
            ImageView ivWallet = (ImageView) wallet.findViewById(R.id.iv_wallet);
            TextView txtv_cont = (TextView) wallet.findViewById(R.id.tv_wallet_balance);
               // Logged-in users see the stored balance; otherwise the wallet icon and text are
               // hidden entirely.
               if(isLoogedIn){
                   txtv_cont.setText(getResources().getString(R.string.Rs) + ControllerManager.getInstance().getSpManager().getWalletbalance());
               }
            else{
                   ivWallet.setVisibility(View.GONE);
                   txtv_cont.setVisibility(View.GONE);
               }
        }

    }

    private void initView() {

    }
    /**
     * The order of these seven rows fixes their positions 0 to 6, which onItemClick relies on;
     * inserting or reordering a row requires the same change to the switch there.
     */
    public void setAdapter(){
        list_dash_data=new ArrayList<>();
        Drawer_List rate_chart=new Drawer_List();
        rate_chart.setImage_name("Rate Chart");
        rate_chart.setImage_id(R.drawable.discount);
        list_dash_data.add(rate_chart);

        Drawer_List bid_history=new Drawer_List();
        bid_history.setImage_name("Bid History");
        bid_history.setImage_id(R.drawable.ic_myhistory);
        list_dash_data.add(bid_history);

        Drawer_List transaction_details=new Drawer_List();
        transaction_details.setImage_name("Transaction Details");
        transaction_details.setImage_id(R.drawable.ic_transaciondetails);
        list_dash_data.add(transaction_details);

        Drawer_List my_profile=new Drawer_List();
        my_profile.setImage_name("My Profile");
        my_profile.setImage_id(R.drawable.ic_profile);
        list_dash_data.add(my_profile);

        Drawer_List help=new Drawer_List();
        help.setImage_name("Help");
        help.setImage_id(R.drawable.question);
        list_dash_data.add(help);

        Drawer_List about_us=new Drawer_List();
        about_us.setImage_name("About Us");
        about_us.setImage_id(R.drawable.home);
        list_dash_data.add(about_us);

        Drawer_List logout=new Drawer_List();
        logout.setImage_name("Logout");
        logout.setImage_id(R.drawable.logout);
        list_dash_data.add(logout);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DrawerAdapter(this,list_dash_data,this);
        recyclerView.setAdapter(adapter);

    }



   public void setCount(Menu menu,String count){

   }


    @Override
    public void onClick(View view) {


        switch (view.getId()) {

        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the list built in setAdapter, for example position 2 is "Transaction
        // Details" and opens TransactionDetailsActivity; position 6 asks to confirm logout.
        switch (position) {
            case 0:
                startActivity(new Intent(DashboardActivity.this,RateActivity.class));
                break;
            case 1:
                startActivity(new Intent(DashboardActivity.this,BidHistoryActivity.class));
                break;
            case 2:
                startActivity(new Intent(DashboardActivity.this,TransactionDetailsActivity.class));
                break;
            case 3:
                startActivity(new Intent(DashboardActivity.this,MyProfileActivity.class));
                break;
            case 4:
                startActivity(new Intent(DashboardActivity.this,HelpActivity.class));
                break;
            case 5:
                startActivity(new Intent(DashboardActivity.this,AboutUsActivity.class));
                break;
            case 6:
                doExit("Do you want to Logout?");
                break;



        }


    }
    /**
     * Both back-press exit and drawer logout share this dialog, and the positive button decides
     * what to do by comparing the message text, so the logout string passed in onItemClick must
     * match the one checked here exactly.
     */
    private void doExit(final String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this,R.style.CustomDialogTheme);
        builder.setMessage(msg);
        builder.setTitle(Html.fromHtml("<font color='#527CA2'>Royal Games</font>"));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout only opens LoginActivity and finishes this screen; preferences are not
                // cleared here.
                if (msg.equals("Do you want to Logout?")) {
                    DashboardActivity.this.
                            startActivity(new Intent(DashboardActivity.this, LoginActivity.class));
                    DashboardActivity.this.finish();
                } else {
                    // Any other message ends the whole process rather than just this activity.
                    System.exit(0);
                    DashboardActivity.this.finish();
                }

            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    public Response.Listener<Balance> SuccessListener() {
        return new Response.Listener<Balance>() {
            @Override
            public void onResponse(Balance result) {
                // Status is compared as the string "true"; any other value leaves the stored
                // balance and menu unchanged.
                if (result.getStatus().equals("true")) {
                    spManager.setWalletbalance(result.getBalance());
                    UpdateMenuBalance();

                }
            }
        };
    }
    /**
     * Balance request errors are ignored, so the toolbar keeps showing the last stored balance.
     */
    private Response.ErrorListener ErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

}
