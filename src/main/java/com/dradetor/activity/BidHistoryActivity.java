/*
 * Loads the bid history once, in onCreate, with a GET request that carries the device id and token
 * from SpManager, and lists the entries in a RecyclerView. A spinner that cannot be cancelled
 * covers the load; the success path, the error path and onDestroy each dismiss it. No network, a
 * request error and malformed JSON each end in a snackbar or the no-data text instead of a list.
 * onStop stores a time in SpManager, and onStart sends the user to login when dateDifference
 * reports false.
 */
package com.dradetor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dradetor.R;
import com.dradetor.adapter.BidHistoryAdapter;
import com.dradetor.beans.BidHistoryItem;
import com.dradetor.controller.ControllerManager;
import com.dradetor.controller.DradeTor;
import com.dradetor.manager.SpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private RecyclerView recyclerView;
    private BidHistoryAdapter adapter;
    /**
     * Assigned first in onCreate, before the request is built, because both the request headers
     * and onStart read it.
     */
    private SpManager spManager;
    private RelativeLayout rl_bidhistory;
    private TextView tv_nodata;
    /**
     * Kept as a field so onDestroy can dismiss a dialog that is still showing when the screen
     * closes mid-request.
     */
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_bidhistory, mBaseFrameContainer);
        spManager = ControllerManager.getInstance().getSpManager();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        rl_bidhistory = (RelativeLayout) findViewById(R.id.rl_bidhistory);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        // Called only from onCreate, so coming back to the screen through onRestart does not
        // reload the list.
        getBidHistory();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UpdateMenuBalance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        String log_out_time = dateFormat.format(date);
        // An empty stored time means none was recorded yet, so the current time is saved without
        // any check.
        if(spManager.getLogoutTime().equals("")){
            spManager.setLogoutTime(log_out_time);
        }else {
            // A false result opens login, and finish keeps Back from returning to this screen.
            if(!spManager.dateDifference(spManager.getLogoutTime(),log_out_time)){
                startActivity(new Intent(this,LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        String log_out_time = dateFormat.format(date);
        // Saved for the comparison in the next onStart.
        spManager.setLogoutTime(log_out_time);
    }

    private void getBidHistory() {
        // Without a network the request is never queued; only a snackbar appears and tv_nodata is
        // left unchanged.
        if (getNetworkState()) {
            progressBar = new ProgressDialog(BidHistoryActivity.this);
            progressBar.setMessage("Loading...");
            // The dialog cannot be cancelled, so each response path must dismiss it, and onDestroy
            // does if the screen closes first.
            progressBar.setCancelable(false);
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.show();
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "https://api.bidapp.example/bids",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The dialog is dismissed before parsing, so a JSON failure below
                                // still leaves the screen usable. Parse errors show the no-data text.
                                progressBar.dismiss();
                                JSONObject obj = new JSONObject(response);
                                BidHistoryItem item;
                                ArrayList<BidHistoryItem> arrayList = new ArrayList<BidHistoryItem>();
                                // A missing items key throws JSONException and lands in the catch,
                                // which shows the same no-data text as an empty array.
                                JSONArray jsonArray = obj.getJSONArray("items");
                                if(jsonArray.length()>0){
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject dataObject = jsonArray.getJSONObject(i);
                                        item = new BidHistoryItem();
                                        // Every key is required. If any entry lacks one, getString
                                        // throws, and no list is shown at all, only the no-data text.
                                        item.setRerenceId(dataObject.getString("rerenceId"));
                                        item.setNumber(dataObject.getString("number"));
                                        item.setAmount(dataObject.getString("amount"));
                                        item.setPlayed_on(dataObject.getString("played_on"));
                                        item.setGameName(dataObject.getString("gameName"));
                                        item.setGameType(dataObject.getString("gameType"));
                                        item.setSubtype(dataObject.getString("subtype"));
                                        arrayList.add(item);
                                    }

                                }else{
                                    // The no-data text appears, but the code below still attaches
                                    // an adapter with an empty list.
                                    tv_nodata.setVisibility(View.VISIBLE);
                                    tv_nodata.setText("No history found");
                                }

                                // The layout manager and adapter are set only after every entry
                                // parses, so three entries give a three-row list built in one
                                // step.
                                recyclerView.setLayoutManager(new LinearLayoutManager(BidHistoryActivity.this));
                                adapter = new BidHistoryAdapter(BidHistoryActivity.this, arrayList);
                                recyclerView.setAdapter(adapter);
                                Log.d("resp", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tv_nodata.setVisibility(View.VISIBLE);
                                tv_nodata.setText("No history found");
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley failure, whether a timeout, no connection or a server status,
                    // ends the same way, and the user sees no difference between them.
                    progressBar.dismiss();
                    tv_nodata.setVisibility(View.VISIBLE);
                    tv_nodata.setText("No history found");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Device", spManager.getDeviceID());
                    params.put("Authorization", spManager.getToken());
                    return params;
                }
            };
            // add the request object to the app's one queue to be executed
            DradeTor.getInstance().addToRequestQueue(stringRequest, "BidHistory");
        } else {
            Snackbar snackbar = Snackbar.make(rl_bidhistory, "Check Network", 3000);
            snackbar.show();
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
