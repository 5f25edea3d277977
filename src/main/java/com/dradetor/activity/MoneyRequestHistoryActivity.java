/*
 * Shows the user's point-request history in a RecyclerView, loading it once through
 * CommonController.requestList when the screen is created. The success listener fills the list or
 * shows a no-data message, and the error listener shows any server message plus a toast or alert
 * for the Volley error type. onStop writes a timestamp to SpManager and onStart compares it with
 * the current time, sending the user back to LoginActivity when spManager.dateDifference returns
 * false. onRestart only refreshes the menu balance and does not reload the list.
 */
package com.dradetor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dradetor.R;
import com.dradetor.adapter.PointRequestAdapter;
import com.dradetor.beans.PointRequest;
import com.dradetor.controller.CommonController;
import com.dradetor.controller.ControllerManager;
import com.dradetor.helper.Alerts;
import com.dradetor.manager.SpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyRequestHistoryActivity extends BaseActivity {

    AlertDialog alertDialog;
    RelativeLayout constraints_history;
    RecyclerView recyclerview;
    TextView tv_nodata;

    SpManager spManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the BaseActivity container instead of calling setContentView, so the base
        // layout around it is kept.
        getLayoutInflater().inflate(R.layout.activity_bidhistory, mBaseFrameContainer);

        spManager = ControllerManager.getInstance().getSpManager();


        recyclerview = findViewById(R.id.recyclerview);
        tv_nodata = findViewById(R.id.tv_nodata);
        constraints_history = findViewById(R.id.rl_bidhistory);
        requestHistory();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UpdateMenuBalance();
    }

    /**
     * An empty stored time, as left by LoginActivity, is replaced with the current time. Otherwise
     * the stored and current strings go to dateDifference, and a false result finishes this screen
     * and opens the login screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The pattern must stay the same as in onStop and LoginActivity, because the stored string
        // is parsed against it by the comparison.
        SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();

        if(spManager.getLogoutTime().equals("")){
            spManager.setLogoutTime(s.format(date));
        }else{
            if(!spManager.dateDifference(spManager.getLogoutTime(),s.format(date))){
                Intent intent = new Intent(MoneyRequestHistoryActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        // Recording the time on every stop means the next onStart measures how long the screen was
        // away.
        spManager.setLogoutTime(s.format(date));
    }

    public void requestHistory() {
        // Without a network the list is never requested, so the screen shows only the Snackbar and
        // no no-data text.
        if (!getNetworkState()) {

            Snackbar.make(constraints_history, "Check Network ", 3000).show();

        }else {

            showProgressbar();

            CommonController.getInstance().requestList(SuccessListener(), ErrorListener());
        }
    }

    public Response.Listener<PointRequest> SuccessListener() {
        return new Response.Listener<PointRequest>() {
            @Override
            public void onResponse(PointRequest response) {
                hideProgressbar();
                ArrayList<PointRequest.Items> itemCategories = response.getItems();

                // The layout manager and adapter are attached only when items exist. With an empty
                // list, the text view is shown instead.
                if (itemCategories.size() > 0) {

                    recyclerview.setLayoutManager(new LinearLayoutManager(MoneyRequestHistoryActivity.this));
                    PointRequestAdapter  adapter = new PointRequestAdapter(MoneyRequestHistoryActivity.this, itemCategories);
                    recyclerview.setAdapter(adapter);
                }else{
                    tv_nodata.setVisibility(View.VISIBLE);

                    tv_nodata.setText("No data found");
                }
            }
        };
    }

    private Response.ErrorListener ErrorListener() {
        return  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // The empty-state text is set first, so it stays visible even when the error
                    // body cannot be parsed.
                    tv_nodata.setVisibility(View.VISIBLE);
                    tv_nodata.setText("No Data Available");
                    hideProgressbar();
                    if(error.getLocalizedMessage() != null) {

                        JSONObject errorResponse = new JSONObject(error.getLocalizedMessage());

                        // A top-level "message" key takes priority. Only when it is absent is
                        // "error" read, as either an array of strings or a single string.
                        if(errorResponse.has("message")){

                            tost.displayToastLONG(errorResponse.getString("message"));


                        }else{

                            Object ob = errorResponse.get("error");

                            if (ob instanceof JSONArray) {

                                JSONArray array = errorResponse.getJSONArray("error");

                                String[] arrayData = new String[array.length()];

                                StringBuilder builder = new StringBuilder();

                                // Array messages are joined with no separator, so ["a","b"] is
                                // shown as "ab". Any element that is not a String throws and is
                                // only logged.
                                for (int i = 0; i < arrayData.length; i++) {

                                    arrayData[i] = (String) array.get(i);

                                    builder.append(arrayData[i]);
                                }

                                tost.displayToastLONG(builder.toString());
                            } else if (ob instanceof String) {

                                tost.displayToastLONG(ob.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    // NoConnectionError extends NetworkError in Volley, so it is excluded here to
                    // reach its own toast branch.
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                        alertDialog = Alerts.internetConnectionErrorAlert(MoneyRequestHistoryActivity.this, dialogClickListener);
                    } else if (error instanceof ServerError) {
                        tost.displayToastLONG("Server error");
                    } else if (error instanceof NoConnectionError) {
                        tost.displayToastLONG("Unable to connect server !");
                    } else if (error instanceof TimeoutError) {
                        alertDialog = Alerts.timeoutErrorAlert(MoneyRequestHistoryActivity.this, dialogClickListener);
                    } else if (error instanceof ParseError) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
