/*
 * Lets a user request a points withdrawal. The entry must be one to nine digits and at least 500;
 * it is then posted as "points" through CommonController.withdrawRequest, with the button disabled
 * until a listener answers. Both listeners re-enable the button and clear the field, and errors
 * show the server's "message" or "error" text plus a toast or alert chosen by type, with no retry.
 * onStop stores the current time; onStart compares it with now through spManager.dateDifference
 * and, when that returns false, opens LoginActivity and closes this screen. Each restart also
 * refreshes the menu balance.
 */
package com.dradetor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dradetor.R;
import com.dradetor.beans.UserDetail;
import com.dradetor.controller.CommonController;
import com.dradetor.controller.ControllerManager;
import com.dradetor.helper.Alerts;
import com.dradetor.manager.SpManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawMoneyActivity extends BaseActivity {

    EditText edt_points;
    Button btn_withdrawmoney;
    /**
     * Holds the stored logout time, read in onStart and written in onStop.
     */
    SpManager spManager;
    AlertDialog alertDialog;
    ScrollView scroll_withdrawmoney;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_withdrawmoney,mBaseFrameContainer);
        spManager = ControllerManager.getInstance().getSpManager();
        edt_points = (EditText)findViewById(R.id.edt_points);
        btn_withdrawmoney = (Button)findViewById(R.id.btn_withdrawmoney);
        scroll_withdrawmoney = (ScrollView)findViewById(R.id.scroll_withdrawmoney);
        btn_withdrawmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up to nine digits, so parseInt below cannot fail; anything else is not valid points.
                if(!edt_points.getText().toString().matches("\\d{1,9}"))
                {
                    edt_points.setError("Enter Valid Points");
                    edt_points.requestFocus();
                }
                else {
                    // 500 itself is accepted.
                    if(Integer.parseInt(edt_points.getText().toString()) >= 500)
                    {
                        WithdrawMoney();
                    }
                    else
                    {
                        Snackbar.make(scroll_withdrawmoney,"Points must be greater than 500",3000).show();
                    }

                }

            }
        });

    }
    @Override
    protected void onRestart() {
      super.onRestart();
        // Refreshes the menu balance each time the screen returns from being stopped.
        UpdateMenuBalance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the same pattern as onStop, since dateDifference receives the stored time and the
        // current time as strings in this format.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date dateobj = new Date();
        // An empty stored time means no session check: the current time is saved and the screen
        // stays open.
        if(spManager.getLogoutTime().equals(""))
        {
            spManager.setLogoutTime(df.format(dateobj));
        }
        else {
            // dateDifference decides from the two times whether the screen may stay; false
            // replaces it with LoginActivity.
            boolean value = spManager.dateDifference(spManager.getLogoutTime(),df.format(dateobj));
            if(!value) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date dateobj = new Date();
        // Written on every stop, so the next onStart measures against the moment the screen went
        // out of view.
        spManager.setLogoutTime(df.format(dateobj));
    }

    /**
     * The button is disabled only when a request is actually sent, so a second tap cannot post the
     * same points twice; offline it stays enabled and only a 3 s Snackbar shows.
     */
    private void WithdrawMoney()
    {
        if(getNetworkState())
        {
            btn_withdrawmoney.setEnabled(false);
            showProgressbar();
            HashMap<String,String> data = new HashMap<>();
            // Sends the entered text itself rather than the parsed number, e.g. "0750" passes the
            // check as 750 but is posted as "0750".
            data.put("points",edt_points.getText().toString());
            CommonController.getInstance().withdrawRequest(data,SuccessListener(),ErrorListener());
        }
        else
        {
            Snackbar.make(scroll_withdrawmoney,"Check Network ",3000).show();
        }
    }
    /**
     * Clears the field and shows the server's message, leaving the button ready for another
     * request.
     */
    public Response.Listener<UserDetail>  SuccessListener() {
        return new Response.Listener<UserDetail>() {
            @Override
            public void onResponse(UserDetail response) {
               hideProgressbar();
                btn_withdrawmoney.setEnabled(true);
                edt_points.setText("");
                tost.displayToastLONG(response.getMessage());
            }
        };
    }
    /**
     * The first step prefers a "message" key and otherwise reads "error" as a list or a string;
     * the second step reacts to the Volley error type. Both steps run for every error.
     */
    private Response.ErrorListener ErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    btn_withdrawmoney.setEnabled(true);
                    edt_points.setText("");
                    hideProgressbar();
                    if (error.getLocalizedMessage() != null)
                    {
                        JSONObject jsonObject = new JSONObject(error.getLocalizedMessage());
                        if(jsonObject.has("message"))
                        {
                            tost.displayToastLONG(jsonObject.getString("message"));
                        }
                        else {
                            Object value = jsonObject.get("error");

                            if(value instanceof JSONArray) {
                                JSONArray jsonArray = jsonObject.getJSONArray("error");
                                String[] messages = new String[jsonArray.length()];
                                StringBuilder msg = new StringBuilder();
                                // Entries are joined without a separator, so ["Low", "balance"]
                                // shows Lowbalance; a non-string entry throws and is only logged.
                                for (int i = 0; i < messages.length; i++) {
                                    messages[i] = (String) jsonArray.get(i);
                                    msg.append(messages[i]);
                                }
                                tost.displayToastLONG(msg.toString());
                            }
                            else if(value instanceof String)
                            {
                                tost.displayToastLONG(value.toString());
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The handler is empty, so pressing the alert button sends no new request.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    };
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                        alertDialog = Alerts.internetConnectionErrorAlert(WithdrawMoneyActivity.this, listener);
                    } else if (error instanceof ServerError) {
                        tost.displayToastLONG("Server error");
                    } else if (error instanceof NoConnectionError) {
                        tost.displayToastLONG("Unable to connect server !");
                    } else if (error instanceof TimeoutError) {
                        alertDialog = Alerts.timeoutErrorAlert(WithdrawMoneyActivity.this, listener);
                    } else if (error instanceof ParseError) {
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
