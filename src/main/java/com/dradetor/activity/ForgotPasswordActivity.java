/*
 * Lets a user request a password reset by entering a mobile number, shown inside the frame
 * container provided by BaseActivity. A click on validate checks the input length, then
 * forgotPassword checks connectivity, disables the button, shows progress and sends the number
 * through CommonController. Both listeners re-enable the button, clear the field and hide progress
 * before reporting the outcome in a toast or dialog, so the screen is ready for another attempt
 * after every response.
 */
package com.dradetor.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import com.dradetor.helper.Alerts;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {
    EditText edt_forgotpass_mobileno;
    Button btn_forgotpass_validate;
    LinearLayout ll_forgotpass_main;
    /**
     * Holds the last error dialog created in the error listener; the dialog is not otherwise used
     * here.
     */
    AlertDialog alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_forgotpassword, mBaseFrameContainer);
        ll_forgotpass_main=(LinearLayout) findViewById(R.id.ll_forgotpass_main);
        edt_forgotpass_mobileno=(EditText) findViewById(R.id.edt_forgotpass_mobileno);
        btn_forgotpass_validate=(Button) findViewById(R.id.btn_forgotpass_validate);
        btn_forgotpass_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, so any text of ten or more characters, digits or
                // not, is sent.
                if(edt_forgotpass_mobileno.getText().toString().length()<10 ){
                    edt_forgotpass_mobileno.setError("Enter valid mobile number");
                    edt_forgotpass_mobileno.requestFocus();
                }
                else{
                    forgotPassword();
                }
            }
        });
    }

    public void forgotPassword() {
        if (!getNetworkState()) {
            Snackbar.make(ll_forgotpass_main, "Check Network ",  3000).show();
        } else {
            // Disabled until a listener runs, so repeated taps cannot send several requests at
            // once.
            btn_forgotpass_validate.setEnabled(false);
            showProgressbar();
            Map<String, String> params = new HashMap<>();
            params.put("mobile_number",edt_forgotpass_mobileno.getText().toString());
            CommonController.getInstance().forgotPassword(params, SuccessListener(), ErrorListener());
        }

    }
   @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The shared wallet menu is inflated and then every item is hidden, so this screen shows
        // no wallet balance.
        getMenuInflater().inflate(R.menu.wallet_menu,menu);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        return true;
    }
    public Response.Listener<UserDetail> SuccessListener() {
        return new Response.Listener<UserDetail>() {
            @Override
            public void onResponse(UserDetail result) {
                hideProgressbar();
                btn_forgotpass_validate.setEnabled(true);
                edt_forgotpass_mobileno.setText("");
             // Whatever message the server returns is shown, whether the reset succeeded or not.
             tost.displayToastLONG(result.getMessage());
            }
        };
    }
    private Response.ErrorListener ErrorListener() {
        // Passed to the error dialogs; its click does nothing, so a button tap just closes the
        // dialog.
        final DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    btn_forgotpass_validate.setEnabled(true);
                    edt_forgotpass_mobileno.setText("");
                    hideProgressbar();
                    // Assumes the error message carries a JSON body; a plain text message makes
                    // the parse throw, which is caught and printed below, so only the type-based
                    // handling runs.
                    if (error.getLocalizedMessage() != null) {
                        JSONObject result = new JSONObject(error.getLocalizedMessage());
                        if (result.has("message")) {
                            String msg = result.getString("message");
                            tost.displayToastLONG(msg);
                        } else {
                            // The "error" field may be an array of strings, joined with no
                            // separator, so ["a","b"] shows as "ab", or a single string shown as
                            // is.
                            Object ob = result.get("error");
                            if (ob instanceof JSONArray) {
                                JSONArray jsonArray = result.getJSONArray("error");
                                String[] msg = new String[jsonArray.length()];
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < msg.length; i++) {
                                    msg[i] = (String) jsonArray.get(i);
                                    stringBuilder.append(msg[i]);
                                }
                                tost.displayToastLONG(stringBuilder.toString());
                            } else if(ob instanceof String) {
                                tost.displayToastLONG(ob.toString());
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after the JSON handling, so one error can produce two toasts, for example a
                // ServerError carrying a JSON message.
                try {
                    // In Volley NoConnectionError is a subclass of NetworkError, so it is excluded
                    // here to reach its own branch below.
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                        alertDialog = Alerts.internetConnectionErrorAlert(ForgotPasswordActivity.this, listner);
                    } else if (error instanceof ServerError) {
                        tost.displayToastLONG("Server error");
                    } else if (error instanceof NoConnectionError) {
                        tost.displayToastLONG("Unable to connect server !");
                    } else if (error instanceof TimeoutError) {
                        alertDialog = Alerts.timeoutErrorAlert(ForgotPasswordActivity.this, listner);
                    } else if (error instanceof ParseError) {
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

}
