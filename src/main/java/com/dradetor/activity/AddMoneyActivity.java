/*
 * Lets the user request a points deposit: a button click validates the typed amount, sends it
 * through CommonController and reports the outcome in toasts or alerts. The button is disabled
 * while a request is in flight, and both listeners turn it back on and clear the field. onStop
 * stores a time in SpManager and onStart compares it with the current time, sending the user to
 * login whenever dateDifference reports false.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMoneyActivity extends BaseActivity {


    /**
     * Holds the last alert built for a network or timeout error; each such error replaces it.
     */
    AlertDialog alertDialog;
    EditText edt_points;
    Button btn_addmoney;
    ScrollView scroll_addmoney;

    /**
     * Assigned in onCreate, which runs before onStart, and onStart reads it straight away.
     */
    SpManager spManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_addmoney, mBaseFrameContainer);
        spManager = ControllerManager.getInstance().getSpManager();
        edt_points = (EditText) findViewById(R.id.edt_points);
        btn_addmoney = (Button) findViewById(R.id.btn_addmoney);
        scroll_addmoney = (ScrollView) findViewById(R.id.scroll_addmoney);
        btn_addmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up to nine digits, so parseInt below cannot fail; anything else is not valid points.
                if (!edt_points.getText().toString().matches("\\d{1,9}")) {
                    edt_points.setError("Enter Valid Points");
                    edt_points.requestFocus();
                } else {
                    // Values below 500 stop here, so 499 shows the snackbar while 500 and above go
                    // on to addMoney.
                    if (Integer.parseInt(edt_points.getText().toString()) < 500) {
                        Snackbar snackbar = Snackbar.make(scroll_addmoney, "Points must be greater than 500", 3000);
                        snackbar.show();
                    } else {
                        addMoney();
                    }
                }

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart only runs when a stopped screen comes back, so the balance is refreshed on
        // each return but not on first launch.
        UpdateMenuBalance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        String log_out_time = dateFormat.format(date);
        // An empty stored time means nothing was recorded yet, so the current time is saved and no
        // check is made; otherwise the stored stop time is compared with now.
        if(spManager.getLogoutTime().equals("")){
            spManager.setLogoutTime(log_out_time);
        }else {
            // A false result opens login, and finish removes this screen so Back cannot return to
            // it.
            if(!spManager.dateDifference(spManager.getLogoutTime(),log_out_time)){
                startActivity(new Intent(this,LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        String log_out_time = dateFormat.format(date);
        // Recording the stop time gives the next onStart a value to compare against.
        spManager.setLogoutTime(log_out_time);
    }

    private void addMoney() {
        if (getNetworkState()) {
            // Disabling the button first keeps repeat taps from sending duplicate deposits; only
            // SuccessListener and ErrorListener turn it back on.
            btn_addmoney.setEnabled(false);
            showProgressbar();
            Map<String, String> param = new HashMap<String, String>();
            // The validated digit string is sent unchanged, so typing 750 sends points=750.
            param.put("points", edt_points.getText().toString());
            CommonController.getInstance().depositRequest(param, SuccessListener(), ErrorListener());
        } else {
            Snackbar snackbar = Snackbar.make(scroll_addmoney, "Check Network ", 3000);
            snackbar.show();
        }
    }

    /**
     * On success the field is cleared and the response's message is shown; hideProgressbar pairs
     * with the showProgressbar call in addMoney.
     */
    public Response.Listener<UserDetail> SuccessListener() {

        return new Response.Listener<UserDetail>() {
            @Override
            public void onResponse(final UserDetail response) {
                hideProgressbar();
                btn_addmoney.setEnabled(true);
                edt_points.setText("");
                tost.displayToastLONG(response.getMessage());
            }
        };
    }

    private Response.ErrorListener ErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    btn_addmoney.setEnabled(true);
                    edt_points.setText("");
                    hideProgressbar();
                    if (error.getLocalizedMessage() != null) {
                        // The error's message is parsed as a JSON object; text that is not JSON
                        // throws and is caught, so only the type-based handling below runs.
                        JSONObject obj = new JSONObject(error.getLocalizedMessage());
                        Object message = null;
                        if (obj.has("message")) {
                            tost.displayToastLONG(obj.getString("message"));
                        } else {
                            // With no message key the error key is read; if that is also absent,
                            // get throws and the catch skips the rest of this block.
                            message = obj.get("error");
                            if (message instanceof JSONArray) {
                                JSONArray jsonArray = obj.getJSONArray("error");
                                String[] stringArray = new String[jsonArray.length()];
                                StringBuilder msg = new StringBuilder();
                                // Array entries are joined with no separator, so ["Too
                                // low","Retry"] becomes "Too lowRetry"; a non-string entry fails
                                // the cast and is caught.
                                for (int i = 0; i < stringArray.length; i++) {
                                    stringArray[i] = (String) jsonArray.get(i);
                                    msg.append(stringArray[i]);
                                }
                                tost.displayToastLONG(msg.toString());
                            } else if (message instanceof String) {
                                tost.displayToastLONG(message.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This block runs whatever the first one did, so a parsed message and a type-based
                // toast or alert can both appear for one error.
                try {
                    // The listener has an empty body, so it adds no action of its own when a
                    // dialog button is clicked.
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                        }
                    };
                    // NoConnectionError extends NetworkError in Volley, so it is excluded here to
                    // reach its own branch further down.
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                        alertDialog = Alerts.internetConnectionErrorAlert(AddMoneyActivity.this, onClickListener);
                    } else if (error instanceof ServerError) {
                        tost.displayToastLONG("Server error");

                    } else if (error instanceof NoConnectionError) {
                        tost.displayToastLONG("Unable to connect server !");
                    } else if (error instanceof TimeoutError) {
                        alertDialog = Alerts.timeoutErrorAlert(AddMoneyActivity.this, onClickListener);
                    } else if (error instanceof ParseError) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }
}
