/*
 * Shows the signed-in user's profile screen, where two cards open editable dialogs for personal
 * details and bank details. onCreate fetches the profile once through CommonController, and
 * profileSuccessListener stores it in the profile field. Both dialogs read that field to prefill
 * their inputs and return early while it is still null. Saving a dialog builds a parameter map and
 * sends it through CommonController, with SuccessListener and ErrorListener handling the result.
 * onStop records a timestamp in SpManager, and onStart compares it with the current time to decide
 * whether the user must log in again.
 */
package com.dradetor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dradetor.R;
import com.dradetor.beans.Profile;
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

/**
 * Inherits mBaseFrameContainer, tost, getNetworkState, showProgressbar, hideProgressbar and
 * UpdateMenuBalance from BaseActivity, and this screen relies on each of them.
 */
public class MyProfileActivity extends BaseActivity {
    CardView card_bankdetail, card_address;
    ScrollView ecroll_profile;
    /**
     * Stays null until the first profile response arrives. Only the success listener assigns it,
     * and only onCreate requests it, so after a failed load the two cards do nothing until the
     * activity is created again.
     */
    private Profile profile;
    private SpManager spManager;
    /**
     * Holds the last alert returned by Alerts for a network or timeout error; each new error of
     * those kinds replaces the reference.
     */
    AlertDialog alertDialog;
    String dialogType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base container rather than passed to setContentView, so
        // the base activity's own frame stays around this screen's content.
        getLayoutInflater().inflate(R.layout.activity_my_profile, mBaseFrameContainer);
        card_bankdetail = (CardView) findViewById(R.id.card_bankdetail);
        card_address = (CardView) findViewById(R.id.card_address);
        ecroll_profile = (ScrollView) findViewById(R.id.ecroll_profile);
        // The shared preferences manager must be assigned before onStart runs, because onStart
        // reads the stored logout time from it.
        spManager = ControllerManager.getInstance().getSpManager();

        card_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalDetalAlert();
            }
        });

        card_bankdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankAlert();
            }
        });

        // Starts the asynchronous load that fills profile; a card tapped before the response
        // arrives is ignored.
        getProfileDetails();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The same pattern is used in onStop, so the stored string and the current one share a
        // format and can be compared by dateDifference.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        // An empty stored time means no stop has been recorded yet, so the current time is saved
        // and the session continues.
        if (spManager.getLogoutTime().equals("")) {
            spManager.setLogoutTime(simpleDateFormat.format(date));
        } else {
            // When dateDifference returns false for the stored stop time and now, the user is sent
            // to LoginActivity and this screen is finished, so Back does not return to it.
            if (!spManager.dateDifference(spManager.getLogoutTime(), simpleDateFormat.format(date))) {
                startActivity(new Intent(MyProfileActivity.this, LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        // Stamps the moment the screen leaves view; the next onStart measures time away from this
        // value.
        spManager.setLogoutTime(simpleDateFormat.format(date));
    }

    private void getProfileDetails() {
        // Without a network a Snackbar shows for 3000 ms and no request is made, so profile stays
        // null and both dialogs stay unavailable.
        if (!getNetworkState()) {
            Snackbar.make(ecroll_profile, "Check Network ", 3000).show();
        } else {
            showProgressbar();
            CommonController.getInstance().getProfileDetails(profileSuccessListener(), profileErrorListener());
        }
    }

    /**
     * Opens a dialog prefilled from the loaded profile. Its inputs and buttons come from a new
     * inflation on every call, so a save button disabled by an earlier save is enabled again here.
     */
    public void PersonalDetalAlert() {
        // profile is loaded asynchronously and may not be available yet
        if (profile == null) {
            return;
        }
        View convertView = getLayoutInflater().inflate(R.layout.layout_personaldetails, null);

        final EditText name = (EditText) convertView.findViewById(R.id.edt_fullname);
        final EditText edt_address = (EditText) convertView.findViewById(R.id.edt_address);
        final EditText edt_city = (EditText) convertView.findViewById(R.id.edt_city);
        final EditText edt_pincode = (EditText) convertView.findViewById(R.id.edt_pincode);
        ImageView iv_cancel = (ImageView) convertView.findViewById(R.id.iv_cancel);
        final Button save = (Button) convertView.findViewById(R.id.btn_add_personaldetails);


        // Values come from the last loaded profile; a successful save does not update profile, so
        // reopening shows the previously fetched values.
        name.setText(profile.getData().getFull_name());
        edt_address.setText(profile.getData().getAddress());
        edt_city.setText(profile.getData().getCity());
        edt_pincode.setText(profile.getData().getPincode());


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(convertView);

        // create alert dialog
        alertDialogBuilder.setCancelable(false);
        final AlertDialog userDialog = alertDialogBuilder.create();
        userDialog.show();
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userDialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked top to bottom and only the first empty one gets an error and
                // focus. Whitespace-only text counts as filled, because only isEmpty is tested.
                if (name.getText().toString().isEmpty()) {
                    name.setError("Enter Full Name");
                    name.requestFocus();
                } else if (edt_address.getText().toString().isEmpty()) {
                    edt_address.setError("Enter Address");
                    edt_address.requestFocus();
                } else if (edt_city.getText().toString().isEmpty()) {
                    edt_city.setError("Enter City");
                    edt_city.requestFocus();
                } else if (edt_pincode.getText().toString().isEmpty()) {
                    edt_pincode.setError("Enter Pincode");
                    edt_pincode.requestFocus();
                } else {
                    dialogType = "User";
                    userDialog.dismiss();
                    // The dialog is dismissed before the request is sent, so a failed save loses
                    // the typed values and the dialog reopens with the profile's values.
                    saveUser(name.getText().toString(), edt_address.getText().toString(),
                            edt_city.getText().toString(), edt_pincode.getText().toString(), save);
                }
            }
        });
    }


    /**
     * The button is disabled only when a request is actually sent; with no network it stays
     * enabled and the Snackbar is the only feedback.
     */
    private void saveUser(String name, String address, String city, String pincode, Button save) {
        if (!getNetworkState()) {
            Snackbar.make(ecroll_profile, "Check Network ", 3000).show();
        } else {
            save.setEnabled(false);
            showProgressbar();
            // Keys "Name", "Address", "City" and "Pincode" are the parameter names handed to
            // CommonController.saveUser.
            Map<String, String> params = new HashMap<>();
            params.put("Name", name);
            params.put("Address", address);
            params.put("City", city);
            params.put("Pincode", pincode);
            dialogType = "Bank";
            CommonController.getInstance().saveUser(params, SuccessListener(), ErrorListener());
        }
    }

    /**
     * Mirrors saveUser, but sends the bank fields under account_number, bank_name, ifsc_code and
     * account_holder_name.
     */
    private void saveBank(String acno, String bankname, String ifsc, String name, Button save) {
        if (!getNetworkState()) {
            Snackbar.make(ecroll_profile, "Check Network ", 3000).show();
        } else {
            save.setEnabled(false);
            showProgressbar();
            Map<String, String> params = new HashMap<>();
            params.put("account_number", acno);
            params.put("bank_name", bankname);
            params.put("ifsc_code", ifsc);
            params.put("account_holder_name", name);
            dialogType = "Bank";
            CommonController.getInstance().saveBank(params, SuccessListener(), ErrorListener());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the balance shown in the base menu each time the activity returns from the
        // stopped state.
        UpdateMenuBalance();
    }

    /**
     * Builds the bank dialog the same way as PersonalDetalAlert: a fresh inflation, prefilling
     * from profile, a non-cancelable dialog and ordered checks for empty fields.
     */
    public void BankAlert() {
        // profile is loaded asynchronously and may not be available yet
        if (profile == null) {
            return;
        }
        View convertView = getLayoutInflater().inflate(R.layout.layout_bankdetails, null);

        final EditText acno = (EditText) convertView.findViewById(R.id.edt_acno);
        final EditText bankname = (EditText) convertView.findViewById(R.id.edt_bankname);
        final EditText ifsc = (EditText) convertView.findViewById(R.id.edt_ifsc);
        final EditText name = (EditText) convertView.findViewById(R.id.edt_name);
        ImageView iv_cancel = (ImageView) convertView.findViewById(R.id.iv_cancel);
        final Button save = (Button) convertView.findViewById(R.id.btn_addbank);


        acno.setText(profile.getData().getAccount_number());
        bankname.setText(profile.getData().getBank());
        ifsc.setText(profile.getData().getIFSC());
        // The holder name is prefilled from the profile's full name, because the profile has no
        // separate holder field.
        name.setText(profile.getData().getFull_name());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(convertView);

        // create alert dialog
        alertDialogBuilder.setCancelable(false);
        final AlertDialog bankDialog = alertDialogBuilder.create();
        bankDialog.show();
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankDialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acno.getText().toString().isEmpty()) {
                    acno.setError("Enter Account Number");
                    acno.requestFocus();
                } else if (bankname.getText().toString().isEmpty()) {
                    bankname.setError("Enter Bank Name");
                    bankname.requestFocus();
                } else if (ifsc.getText().toString().isEmpty()) {
                    ifsc.setError("Enter IFSC Code");
                    ifsc.requestFocus();
                } else if (name.getText().toString().isEmpty()) {
                    name.setError("Enter Account Holder Name");
                    name.requestFocus();
                } else {
                    bankDialog.dismiss();
                    saveBank(acno.getText().toString(), bankname.getText().toString(),
                            ifsc.getText().toString(), name.getText().toString(), save);
                }
            }
        });
    }

    /**
     * Shared by both save paths. It hides the progress bar and shows the server's message from the
     * UserDetail response, but leaves profile unchanged.
     */
    public Response.Listener<UserDetail> SuccessListener() {
        return new Response.Listener<UserDetail>() {
            @Override
            public void onResponse(UserDetail detail) {
                hideProgressbar();
                tost.displayToastLONG(detail.getMessage());
            }
        };
    }

    /**
     * Handles failures for both save requests. It tries to show the server's own message first,
     * then reacts to the kind of Volley error, so one failure can produce two toasts.
     */
    private Response.ErrorListener ErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any exception in this block is printed and skipped, including message text that
                // is not JSON, a missing "error" key or a non-string array entry. The second block
                // still runs in each of those cases.
                try {
                    hideProgressbar();
                    if (error.getLocalizedMessage() != null) {
                        // The localized message is parsed as a JSON body whose "error" value is
                        // either a string or an array of strings.
                        JSONObject jsonObject = new JSONObject(error.getLocalizedMessage());
                        Object checkObject = jsonObject.get("error");
                        if (checkObject instanceof JSONArray) {
                            JSONArray messages = jsonObject.getJSONArray("error");
                            String[] strMessages = new String[messages.length()];
                            StringBuilder stringBuilder = new StringBuilder();
                            // Array entries are joined with no separator, so ["Invalid IFSC", "Bad
                            // name"] shows as "Invalid IFSCBad name".
                            for (int i = 0; i < strMessages.length; i++) {
                                strMessages[i] = (String) messages.get(i);
                                stringBuilder.append(strMessages[i]);
                            }
                            tost.displayToastLONG(stringBuilder.toString());
                        } else if (checkObject instanceof String) {
                            tost.displayToastLONG(checkObject.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    // In Volley, NoConnectionError extends NetworkError. It is excluded here so
                    // that it reaches its own toast branch further down instead of the network
                    // alert.
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                        alertDialog = Alerts.internetConnectionErrorAlert(MyProfileActivity.this, networkListener);
                    } else if (error instanceof ServerError) {
                        tost.displayToastLONG("Server error");
                    } else if (error instanceof NoConnectionError) {
                        tost.displayToastLONG("Unable to connect server !");
                    } else if (error instanceof TimeoutError) {
                        // A timeout shows the alert from Alerts, and the returned dialog is kept
                        // in alertDialog.
                        alertDialog = Alerts.timeoutErrorAlert(MyProfileActivity.this, networkListener);
                    } else if (error instanceof ParseError) {
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Stores the fetched profile, which makes both card dialogs usable from then on.
     */
    public Response.Listener<Profile> profileSuccessListener() {
        return new Response.Listener<Profile>() {
            @Override
            public void onResponse(Profile getProfile) {
                hideProgressbar();
                profile = getProfile;
            }
        };
    }

    /**
     * Same two-stage error handling as ErrorListener, used for the initial profile fetch; after a
     * failure here profile stays null.
     */
    private Response.ErrorListener profileErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    hideProgressbar();
                    // As in ErrorListener, the message is read as JSON with an "error" string or
                    // string array, and any exception is printed without stopping the
                    // classification below.
                    if (error.getLocalizedMessage() != null) {
                        JSONObject jsonObject = new JSONObject(error.getLocalizedMessage());
                        Object checkObject = jsonObject.get("error");
                        if (checkObject instanceof JSONArray) {
                            JSONArray messages = jsonObject.getJSONArray("error");
                            String[] strMessages = new String[messages.length()];
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < strMessages.length; i++) {
                                strMessages[i] = (String) messages.get(i);
                                stringBuilder.append(strMessages[i]);
                            }
                            tost.displayToastLONG(stringBuilder.toString());
                        } else if (checkObject instanceof String) {
                            tost.displayToastLONG(checkObject.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    // The branch order matches ErrorListener: a general network failure gets the
                    // connection alert, a server error and a lost connection get toasts, and a
                    // timeout gets the timeout alert.
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                        alertDialog = Alerts.internetConnectionErrorAlert(MyProfileActivity.this, networkListener);
                    } else if (error instanceof ServerError) {
                        tost.displayToastLONG("Server error");
                    } else if (error instanceof NoConnectionError) {
                        tost.displayToastLONG("Unable to connect server !");
                    } else if (error instanceof TimeoutError) {
                        alertDialog = Alerts.timeoutErrorAlert(MyProfileActivity.this, networkListener);
                    } else if (error instanceof ParseError) {
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
