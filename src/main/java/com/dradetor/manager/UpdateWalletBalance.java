/*
 * Fetches the current wallet balance from the server and stores it through SpManager.
 * updateBalance first checks for an active network and shows a toast when there is none. Otherwise
 * it asks CommonController for the balance, passing the listeners built here. The success listener
 * saves the balance string, and the error listener maps each Volley error type to a toast or to an
 * alert whose retry button calls updateBalance again.
 */
package com.dradetor.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dradetor.beans.Balance;
import com.dradetor.controller.CommonController;
import com.dradetor.controller.ControllerManager;
import com.dradetor.helper.Alerts;
import com.dradetor.helper.Toaster;

import org.json.JSONObject;

public class UpdateWalletBalance {
    private Context mContext;
    AlertDialog alertDialog;

    private Toaster toaster;
    SpManager spManager;
    public UpdateWalletBalance(Context mContext) {
        this.mContext = mContext;
    }

    public void updateBalance(){
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // toaster and spManager are set here rather than in the constructor, and both listeners
        // use them, so updateBalance must run before any listener is invoked.
        toaster = new Toaster(mContext);
        spManager = ControllerManager.getInstance().getSpManager();
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so the request is sent and any
        // failure is left to the error listener.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if(!isConnected) {
            toaster.displayToastLONG("Check Netwok Connection ");
        } else {
            CommonController.getInstance().getUpdatedBalance(balanceSuccessListener(), balanceErrorListener());
        }
    }


    public Response.Listener<Balance> balanceSuccessListener(){
        return new Response.Listener<Balance>(){
            @Override
            public void onResponse(Balance balance) {
                // The balance is stored as the string the server returned, with no parsing or
                // encryption.
                spManager.setWalletbalance(balance.getBalance());
            }
        };
    }

    public Response.ErrorListener balanceErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry runs updateBalance again, which checks the connection and fetches anew.
                            updateBalance();
                        }
                    };
                    // In Volley, NoConnectionError is a subclass of NetworkError, so it is
                    // excluded here to let it reach its own branch below; swapping the order would
                    // show the retry alert for it instead.
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                        // The dialog is kept in a field; only network and timeout errors offer a
                        // retry.
                        alertDialog = Alerts.internetConnectionErrorAlert(mContext, retryListener);
                    } else if (error instanceof ServerError) {
                        toaster.displayToastLONG("Server error");
                    } else if (error instanceof NoConnectionError) {
                        toaster.displayToastLONG("Unable to connect server !");
                    } else if (error instanceof TimeoutError) {
                        alertDialog = Alerts.timeoutErrorAlert(mContext, retryListener);
                    } else if (!(error instanceof ParseError)) {
                        try {
                            JSONObject jsonObject = new JSONObject(error.getMessage());
                            if (jsonObject.has("error")) {
                                toaster.displayToastSHORT(jsonObject.getString("error"));
                            } else {
                                toaster.displayToastSHORT("Something Went Wrong");
                            }
                        } catch (Exception e){
                            toaster.displayToastSHORT("Something Went Wrong");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }
}
