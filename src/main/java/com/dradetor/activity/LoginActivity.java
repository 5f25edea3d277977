/*
 * Runs the login screen: it checks the mobile number and password, makes sure a Firebase messaging
 * token is stored, and then posts the credentials through CommonController. Everything goes
 * through the shared SpManager. The login path reads the token and device ID from it, and a
 * successful reply writes the session fields and a logout timestamp. If no token is stored, the
 * GoogleFcmId task must fetch and store one before activity_login runs, because that token is sent
 * with the request. The login button is disabled while a request is in flight, and either listener
 * enables it again.
 */
package com.dradetor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dradetor.R;
import com.dradetor.beans.LoginResponse;
import com.dradetor.controller.CommonController;
import com.dradetor.controller.ControllerManager;
import com.dradetor.controller.PermissionController;
import com.dradetor.helper.Alerts;
import com.dradetor.manager.SpManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private ProgressBar progressBar;
    private EditText edt_mobileno, _passwordText;
    private RelativeLayout rl_login,rl_loginmain,rl_register;
    private TextView tv_forgotpass;
    private SpManager spManager;
    /**
     * Only assigned from ErrorListener, to hold the most recent internet-connection or timeout
     * alert.
     */
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        spManager = ControllerManager.getInstance().getSpManager();
        // Clearing the timestamp lets a later screen's onStart, as in MoneyRequestHistoryActivity,
        // treat the session as fresh and record the current time instead of comparing against an
        // old value.
        spManager.setLogoutTime("");



        rl_loginmain=findViewById(R.id.rl_loginmain);
        edt_mobileno = findViewById(R.id.edt_username);
        edt_mobileno.requestFocus();
        _passwordText =  findViewById(R.id.edt_password);

        rl_login = findViewById(R.id.rl_login);
        rl_register = findViewById(R.id.rl_register);

        tv_forgotpass = findViewById(R.id.login_forgotpass);


        rl_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validate()){
                    // With no stored token, the background task fetches one and calls
                    // activity_login itself from onPostExecute, so that path skips the
                    // permission-4 check below.
                    if(spManager.getFCMid() ==  null){
                        new GoogleFcmId().execute();
                    }else{
                        // Permission 4 guards the device ID read in activity_login. When it is
                        // missing, only the request is made, and the user has to tap login again
                        // after granting it.
                        if(PermissionController.getInstance().checkPermission(LoginActivity.this, 4)){
                            activity_login();
                        }else{
                            PermissionController.getInstance().RequestPermission(LoginActivity.this,4);
                        }
                    }
                }
            }
        });

        tv_forgotpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });


        rl_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Start the Signup activity
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(intent);
            }
        });
        // Asks for permissions 3, 4 and 5 together as soon as the screen opens, so the login tap
        // usually finds permission 4 already granted.
        CheckPermission();
    }

    private void CheckPermission() {

        if (!PermissionController.getInstance().checkMultiplePermission(LoginActivity.this, new int[]{3,4,5})) {
            PermissionController.getInstance().requestMultiplePermissions(LoginActivity.this, new int[]{3,4,5});
        }

    }
    @Override
    public String getDeviceID() {

        // Returns the TelephonyManager device ID only when permission 4 is held. Otherwise it
        // starts a permission request and returns null, and activity_login stores that null as the
        // device ID.
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if(PermissionController.getInstance().checkPermission(LoginActivity.this, 4)) {
            return telephonyManager.getDeviceId();
        }else{
            PermissionController.getInstance().RequestPermission(LoginActivity.this,4);
            return  null;
        }

    }


    /**
     * Sends the login request when the network is up. The device ID is stored first, and the
     * button stays disabled until SuccessListener or ErrorListener runs, which blocks duplicate
     * submissions.
     */
    public void activity_login(){
        if (!getNetworkState()) {

            Snackbar.make(rl_loginmain, "Check Network ", 3000).show();

        }else {
            showProgressbar();
            spManager.setDeviceid(getDeviceID());

            rl_login.setEnabled(false);
            String mobile = edt_mobileno.getText().toString();
            String password = _passwordText.getText().toString();

            Map<String, String> params = new HashMap<>();
            params.put("username", mobile);
            params.put("password", password);
            // Holds the token saved by GoogleFcmId or by an earlier login.
            params.put("firebase_token", spManager.getFCMid());


            CommonController.getInstance().loginUser(params, SuccessListener(), ErrorListener());
        }
    }
    /**
     * Checks both fields before returning, so each invalid field shows its own error at once. For
     * example, "12345" (5 characters, under 10) fails, while a 4-character password passes because
     * only lengths under 4 are rejected.
     */
    public boolean validate() {


        String mobile = edt_mobileno.getText().toString();

        String password = _passwordText.getText().toString();

        boolean valid = true;

        if (mobile.isEmpty() || mobile.length() < 10) {
            edt_mobileno.setError("enter a valid mobile number");
            valid = false;
        } else {
            edt_mobileno.setError(null);
        }
        if (password.isEmpty() || password.length() < 4) {
            _passwordText.setError("password length must be greater than 4");
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }

    /**
     * On success, it re-enables login, saves the balance, token, name and email, and marks the
     * session as logged in. It then stamps the logout time and opens the dashboard.
     */
    public Response.Listener<LoginResponse> SuccessListener() {
        return new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                rl_login.setEnabled(true);
                hideProgressbar();

                spManager.setIsLoggedIn(true);
                spManager.setWalletbalance(response.getBalance());

                spManager.setToken(response.getToken());
                spManager.setFullname(response.getFull_name());
                spManager.setemail(response.getEmail());


                // The pattern must match the one MoneyRequestHistoryActivity uses, because the
                // stored string is later passed to spManager.dateDifference.
                SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Date date = new Date();


                spManager.setLogoutTime(s.format(date));
                Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                startActivity(intent);
                // Finishing removes the login screen, so pressing back from the dashboard does not
                // return here.
                finish();



            }
        };
    }

    /**
     * Uses two independent try blocks. The first shows any server message from the error body, and
     * the second classifies the Volley error type. A parse failure in the first block therefore
     * cannot stop the type-specific alert or toast.
     */
    private Response.ErrorListener ErrorListener() {
        return  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    rl_login.setEnabled(true);
                    hideProgressbar();
                    if(error.getLocalizedMessage() != null) {
                        // The error text is parsed as JSON. Non-JSON text makes the constructor
                        // throw, and the catch below skips straight to the type handling.
                        JSONObject errorResponse = new JSONObject(error.getLocalizedMessage());

                        Object ob = errorResponse.get("error");

                        if (ob instanceof JSONArray) {

                            // An array of messages is joined with no separator. For example,
                            // {"error":["Bad ","login"]} produces the toast "Bad login".
                            JSONArray array = errorResponse.getJSONArray("error");

                            String[] messages = new String[array.length()];

                            StringBuilder builder = new StringBuilder();

                            for (int i = 0; i < messages.length; i++) {

                                // Any element that is not a String throws ClassCastException here,
                                // so nothing from the array is shown.
                                messages[i] = (String) array.get(i);

                                builder.append(messages[i]);
                            }

                            tost.displayToastLONG(builder.toString());
                        } else if (ob instanceof String) {

                            tost.displayToastLONG(ob.toString());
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
                    // In Volley, NoConnectionError is a subclass of NetworkError, so it is
                    // excluded here to let it reach its own branch below.
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                        alertDialog = Alerts.internetConnectionErrorAlert(LoginActivity.this, dialogClickListener);
                    } else if (error instanceof ServerError) {
                        tost.displayToastLONG("Server error");
                    } else if (error instanceof NoConnectionError) {
                        tost.displayToastLONG("Unable to connect server !");
                    } else if (error instanceof TimeoutError) {
                        alertDialog = Alerts.timeoutErrorAlert(LoginActivity.this, dialogClickListener);
                    } else if (error instanceof ParseError) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches the messaging token off the main thread. The token field starts as the marker "NA"
     * and is overwritten only if getToken returns without throwing.
     */
    public class GoogleFcmId extends AsyncTask<String,Void,String>{

        private String token = "NA";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressbar();
        }

        @Override
        protected String doInBackground(String... strings) {

            try{
                // This is a blocking network call, so it runs in doInBackground. It uses the
                // sender ID from the fcm_release_pno resource with the "FCM" scope, and the app
                // then subscribes to the "result" topic.
                token = FirebaseInstanceId.getInstance().getToken(getResources().getString(R.string.fcm_release_pno), "FCM");
                FirebaseMessaging.getInstance().subscribeToTopic("result");
            }catch(Exception e){
                e.printStackTrace();
            }

            return token;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // If "NA" is still set, getToken threw, so no token is saved and no login is
            // attempted.
            if(token.equals("NA")){
                hideProgressbar();
                tost.displayToastLONG("Network error please try again later");
            }else{
                spManager.setFCMid(s);

                // Goes directly into the login request once the token is stored.
                activity_login();
            }
        }
    }

}
