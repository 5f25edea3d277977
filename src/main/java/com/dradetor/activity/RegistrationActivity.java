/*
 * Runs the sign-up screen. A tap on the sign-up button validates the five form fields and the
 * terms checkbox. Once the device ID can be read, it sends them with that ID to
 * CommonController.registerUser. The button stays disabled and a progress bar shows from the send
 * until one of the two listeners runs, and each listener re-enables the button and hides the bar.
 * On success the typed mobile number goes to VerifyOtpActivity and this screen closes; on failure
 * the server's JSON message or a message picked by the Volley error type is shown, with a retry
 * dialog for network and timeout errors.
 */
package com.dradetor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.dradetor.beans.RegistrationResponse;
import com.dradetor.controller.CommonController;
import com.dradetor.controller.PermissionController;
import com.dradetor.helper.Alerts;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity {

        private static final String TAG = "SignupActivity";

        EditText _nameText,_emailText,edt_mobile,_passwordText,_Confirmpass;
        Button _signupButton;
        private ScrollView scroll_regmain;

    private AlertDialog alertDialog;

    private CheckBox checkBox;



    @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The form is inflated into the base activity's frame container, so the findViewById
            // lookups below only find views after this line has run.
            getLayoutInflater().inflate(R.layout.activity_registration,mBaseFrameContainer);

            scroll_regmain=(ScrollView) findViewById(R.id.scroll_regmain);

            _nameText = (EditText) findViewById(R.id.input_name);
            _emailText = (EditText) findViewById(R.id.input_email);
            edt_mobile=(EditText) findViewById(R.id.input_mobile);
            _passwordText = (EditText) findViewById(R.id.input_password);
            _signupButton = (Button) findViewById(R.id.btn_signup);
            _Confirmpass=(EditText)findViewById(R.id.input_confirmpassword);
            checkBox=(CheckBox)findViewById(R.id.check_register);

            _signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean result=validate();
                    if (!result) {
                        return;
                    }
                    // A null ID means permission code 4 is not yet granted; getDeviceID has then
                    // started the request and nothing is sent, so the user must tap again after
                    // granting it.
                    if(getDeviceID()!=null)
                    {
                        signup();
                    }

                }
            });

        }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, then hide all of its items on this screen.
        getMenuInflater().inflate(R.menu.wallet_menu, menu);
        for(int i=0;i<menu.size();i++)
        {
            menu.getItem(i).setVisible(false);
        }
        return true;
    }

    /**
     * Returns the telephony device ID only when PermissionController reports permission code 4 as
     * granted; otherwise it starts the permission request and returns null, which the click
     * handler treats as do not send.
     */
    @Override
    public String getDeviceID()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        if(PermissionController.getInstance().checkPermission(RegistrationActivity.this, 4)){

            return telephonyManager.getDeviceId();
        }
        else {
            PermissionController.getInstance().RequestPermission(RegistrationActivity.this, 4);

            return null;
        }

    }

        /**
         * Reads every field and the device ID again instead of reusing what validate saw. The
         * retry dialogs in ErrorListener call this directly, so a retry skips validate and the
         * null device ID check.
         */
        public void signup() {

            boolean result=getNetworkState();
            if(result)
            {
                String name = _nameText.getText().toString();
                String email = _emailText.getText().toString();
                String mobile = edt_mobile.getText().toString();
                String password = _passwordText.getText().toString();
                String confirmPassword=_Confirmpass.getText().toString();

                String deviceID=getDeviceID();

                showProgressbar();


                // Disabled so a second tap cannot queue a duplicate registration while this one is
                // in flight; both listeners turn it back on.
                _signupButton.setEnabled(false);

                Map<String, String> param = new HashMap<>();
                param.put("full_name", name);
                param.put("email", email);
                param.put("mobile", mobile);
                param.put("password", password);
                param.put("c_password", confirmPassword);
                param.put("device_id", deviceID);


                CommonController.getInstance().registerUser(param, SuccessListener(), ErrorListener());

            }
            else
            {
                // Without a network nothing is disabled and no progress bar shows, only this 3000
                // ms snackbar.
                Snackbar.make(scroll_regmain, "Check Network ", 3000).show();
            }

        }




        /**
         * Runs every rule without stopping at the first failure, so each bad field shows its error
         * at once, and clears the error on fields that now pass. Example: name "Al" has 2
         * characters and fails; a 10-digit mobile passes; password "abcd" passes, since only fewer
         * than 4 characters fail.
         */
        public boolean validate() {
            boolean valid = true;

            String name = _nameText.getText().toString();
            String email = _emailText.getText().toString();
            String mobile=edt_mobile.getText().toString();
            String password = _passwordText.getText().toString();
            String confirmPassword=_Confirmpass.getText().toString();


            if (name.isEmpty() || name.length() < 3) {
                _nameText.setError("at least 3 characters");
                valid = false;
            } else {
                _nameText.setError(null);
            }

            if (mobile.isEmpty() || mobile.length() < 10) {
                edt_mobile.setError("enter a valid mobile number");
                valid = false;
            } else {
                edt_mobile.setError(null);
            }

            if (password.isEmpty() || password.length() < 4) {
                _passwordText.setError("password length must be greater than 4");
                valid = false;
            }
            else {
                _passwordText.setError(null);
            }


            // Empty or any mismatch fails, and equals compares case-sensitively, so "Abcd" against
            // "abcd" fails.
            if (confirmPassword.isEmpty() || !(confirmPassword.equals(password))) {
                _Confirmpass.setError("confirm password not match with password");
                valid = false;
            }
            else {
                _Confirmpass.setError(null);
            }

            // The checkbox has no field error to set, so failure is reported with a toast, and
            // there is no clearing branch as the fields have.
            if(!checkBox.isChecked())
            {
                tost.displayToastLONG("accept terms and conditions");

                valid=false;
            }

            return valid;
        }


    /**
     * Builds the listener run on a successful registration; it undoes the in-flight state before
     * moving on to OTP verification.
     */
    public Response.Listener<RegistrationResponse> SuccessListener() {
        return new Response.Listener<RegistrationResponse>() {

            @Override
            public void onResponse(RegistrationResponse response) {


                _signupButton.setEnabled(true);
                hideProgressbar();

                Intent intent=new Intent(RegistrationActivity.this, VerifyOtpActivity.class);
                // The mobile number is read from the field when the response arrives, not taken
                // from the value that was sent.
                intent.putExtra("mobile_no",edt_mobile.getText().toString());
                startActivity(intent);
                // Finishing removes this screen, so going back from OTP verification does not
                // return to the filled form.
                finish();


            }
        };
    }


    private Response.ErrorListener ErrorListener() {
        return new Response.ErrorListener()    {
            @Override
            public void onErrorResponse(VolleyError error)  {

                try {

                    _signupButton.setEnabled(true);
                     hideProgressbar();

                  // The message is parsed as a JSON body; text that is not valid JSON throws and
                  // falls to the generic toast in the catch below.
                  if(error.getLocalizedMessage()!=null)
                  {
                      JSONObject object=new JSONObject(error.getLocalizedMessage());

                      // A "status" key selects the "message" field; otherwise an "error" key must
                      // exist, or get throws and the generic toast shows.
                      if(object.has("status"))
                      {
                          tost.displayToastLONG(object.getString("message"));

                      }
                      else
                      {
                          Object o=  object.get("error");

                          // Array entries are joined with no separator, so ["Email taken","Mobile
                          // taken"] shows "Email takenMobile taken"; a non-string entry fails the
                          // cast and reaches the catch.
                          if(o instanceof JSONArray)
                          {
                              JSONArray jsonArray= object.getJSONArray("error");

                              String[] values=new String[jsonArray.length()];

                              StringBuilder stringBuilder=new StringBuilder();

                              for(int i=0;i<values.length;i++)
                              {
                                  values[i]=(String)jsonArray.get(i);
                                  stringBuilder.append(values[i]);
                              }

                              tost.displayToastLONG(stringBuilder.toString());

                          }
                          else if(o instanceof String)
                          {
                              // When "error" is a string, the separate "message" field is what
                              // gets shown.
                              tost.displayToastLONG(object.getString("message"));

                          }


                      }

                  }
                } catch (Exception e) {

                    e.printStackTrace();

                    tost.displayToastLONG("Something went wrong please try again");
                }

                // Runs whatever the JSON handling above did, so one failure can show both a server
                // message toast and a type-based message.
                try {

                    // Retry calls signup again with the current field values.
                    DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            signup();
                        }
                    };

                    // In Volley NoConnectionError extends NetworkError, so it is kept out of this
                    // first branch and gets its own message.
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {

                        // The returned dialog is kept in alertDialog; the timeout branch below
                        // does the same.
                        alertDialog = Alerts.internetConnectionErrorAlert(
                                RegistrationActivity.this,
                                retry
                        );


                    } else if (error instanceof ServerError) {
                        tost.displayToastLONG("Server error");
                    } else if (error instanceof NoConnectionError) {

                        tost.displayToastLONG("Unable to connect server !");


                    } else if (error instanceof TimeoutError) {

                        alertDialog = Alerts.timeoutErrorAlert(
                                RegistrationActivity.this,
                                retry
                        );

                    } else if (error instanceof ParseError) {
                        // parse errors are not reported to the user
                    }
                }

                catch (Exception e)
                {
                    e.printStackTrace();

                }

            }
        };
    }

    }
