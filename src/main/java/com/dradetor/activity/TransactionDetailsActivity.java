/*
 * Shows the user's transaction list. onCreate fetches it once with an authenticated GET, and the
 * response either fills a RecyclerView through TransactionAdapter or shows a no-data message.
 * onStop saves the current time as the logout time, and onStart compares that saved time with now,
 * sending the user to LoginActivity when SpManager.dateDifference returns false. onRestart
 * refreshes the menu balance.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dradetor.R;
import com.dradetor.adapter.TransactionAdapter;
import com.dradetor.beans.Transactions;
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

public class TransactionDetailsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TransactionAdapter adapter;
    private RelativeLayout rl_bidhistory;
    private SpManager spManager;
    private TextView tv_nodata;
    private ProgressDialog progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_bidhistory,mBaseFrameContainer);
        // spManager must be set here, since onStart and the request headers both read it and
        // onStart runs after onCreate.
        spManager=ControllerManager.getInstance().getSpManager();
        recyclerView=(RecyclerView)findViewById(R.id.recyclerview);
        rl_bidhistory=(RelativeLayout)findViewById(R.id.rl_bidhistory);
        tv_nodata=(TextView) findViewById(R.id.tv_nodata);

        getTransactions();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UpdateMenuBalance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        // An empty stored time means no stop has been recorded yet, so now is saved and the check
        // is skipped.
        if(spManager.getLogoutTime().equals("")) {
            spManager.setLogoutTime(sdf.format(date));

        }else{
            // Both times use the same MM/dd/yyyy HH:mm:ss pattern. When dateDifference returns
            // false, the user is sent to login and this screen closes.
            if(!spManager.dateDifference(spManager.getLogoutTime(),sdf.format(date)))
            {
                Intent intent=new Intent(TransactionDetailsActivity.this,LoginActivity.class);
                startActivity(intent);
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
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        // Saved on every stop, so the next onStart compares against the moment the user last left
        // this screen.
        spManager.setLogoutTime(sdf.format(date));
    }


    /**
     * Does nothing but show a snackbar when offline; otherwise it shows a blocking spinner and
     * queues the GET, and the two listeners decide between the list and the no-data message.
     */
    private void getTransactions()
    {
        boolean result=getNetworkState();
        if(result)
        {
            // The spinner cannot be cancelled, so every path must dismiss it. Both listeners do, and
            // onDestroy does if the screen closes first.
            progressBar =new ProgressDialog(this);
            progressBar.setMessage("Loading...");
            progressBar.setCancelable(false);
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.show();

            StringRequest request=new StringRequest(Request.Method.GET, "https://api.example/transactions", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Dismissed before parsing, so a JSONException leaves no spinner, only the
                        // no-data message.
                        progressBar.dismiss();
                        JSONObject object = new JSONObject(response);
                        Transactions transactions = null;
                        ArrayList<Transactions> arrayList = new ArrayList<>();
                        // A missing "trans" key throws and is logged.
                        JSONArray jsonArray = object.getJSONArray("trans");
                        // An empty array shows the no-data message, yet still falls through to set
                        // an adapter over the empty list.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Every field is read with getString. One missing key in any entry
                                // throws before the adapter is set, so no rows show at all, only the
                                // no-data message.
                                JSONObject object2 = jsonArray.getJSONObject(i);
                                transactions = new Transactions();
                                transactions.setId(object2.getString("id"));
                                transactions.setUser_id(object2.getString("user_id"));
                                transactions.setAmount(object2.getString("amount"));
                                transactions.setTrans_type(object2.getString("trans_type"));
                                transactions.setAgainst(object2.getString("against"));
                                transactions.setParticular(object2.getString("particular"));

                                transactions.setTrans_date(object2.getString("trans_date"));
                                transactions.setPrevious_balance(object2.getString("previous_balance"));
                                transactions.setStatus(object2.getString("status"));

                                arrayList.add(transactions);
                            }

                        } else {
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("No transactions found");
                        }

                        // The layout manager is set only here, so the RecyclerView has none until
                        // a response parses.
                        recyclerView.setLayoutManager(new LinearLayoutManager(TransactionDetailsActivity.this));
                        adapter = new TransactionAdapter(TransactionDetailsActivity.this, arrayList);
                        recyclerView.setAdapter(adapter);

                        Log.d("resp", response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        tv_nodata.setVisibility(View.VISIBLE);
                        tv_nodata.setText("No transactions found");
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley failure, authentication or server error included, ends with the
                    // same no-data message and no retry.
                    progressBar.dismiss();
                    tv_nodata.setVisibility(View.VISIBLE);
                    tv_nodata.setText("No transactions found");
                }
            }){
                @Override
                public Map<String,String> getHeaders() throws AuthFailureError {
                    // Headers are read from SpManager when Volley asks for them, not when the
                    // request object is built.
                    Map<String, String> paramas = new HashMap<String, String>();
                    paramas.put("Device", spManager.getDeviceID());
                    paramas.put("Authorization", spManager.getToken());
                    return paramas;

                }
            };
            // Sent through the app's one queue, not a new queue on every call.
            DradeTor.getInstance().addToRequestQueue(request, "Transactions");
            }
            else
            {
                // Offline, no spinner is created, so onDestroy finds progressBar null and skips
                // the dismiss.
                Snackbar.make(rl_bidhistory, "Check Network", 3000).show();
            }

    }
}
