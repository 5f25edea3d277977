/*
 * Listens for incoming SMS broadcasts and, once PermissionController confirms permission codes 3
 * and 5, rebuilds each message from its PDUs. For senders whose display address contains "BGAMES",
 * it pulls the six characters after "otp is" and sends them as the "otp" extra of a local
 * broadcast with action "otp".
 */
package com.dradetor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.dradetor.controller.PermissionController;

public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG=SmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

       // Without the permissions the broadcast is ignored; nothing is requested from here.
       if(checkAndRequestPermissions(context)) {

           Bundle extras = intent.getExtras();
           String messageBody = null;

           if (extras != null) {
               try {
                   Object[] pdus = (Object[]) extras.get("pdus");

                   // A missing "pdus" extra gives a null array, which throws here and is logged by
                   // the catch.
                   for (Object pdu : pdus) {

                       SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                       String sender = smsMessage.getDisplayOriginatingAddress();
                       //You must check here if the sender is your provider and not another one with same text.

                       messageBody = smsMessage.getDisplayMessageBody();

                       if (sender.contains("BGAMES")) {

                           String codeVerification = getVerificationCode(messageBody);

                           //send verification code to the registered listener - by using a local broadcast receiver.
                           Intent messageIntent = new Intent("otp");
                           messageIntent.putExtra("otp", codeVerification);
                           LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);

                       } else {
                           // The first PDU from any other sender ends the whole method, so later
                           // PDUs are never checked.
                           return;
                       }
                   }

               } catch (Exception e) {
                   Log.e(TAG, "Exception: " + e.getMessage());
               }
           }
       }
    }


    /**
     * Example: "Your otp is 482913 now" finds "otp is" at 5, skips 7 to index 12 and returns
     * characters 12 to 17. No marker gives null, which is still broadcast; a message ending too
     * soon throws and is logged by onReceive.
     */
    private String getVerificationCode(String message)
    {
        int codeLength=6;
        String msg="otp is";


        int index=message.indexOf(msg);

        if(index==-1)
        {
            return null;
        }
        else {
            // skip the marker and the following space
            index+=msg.length()+1;
            int code=index+codeLength;
            return message.substring(index, code);
        }

    }

    private boolean checkAndRequestPermissions(Context context) {

        int[] permissions={3,5};

       return PermissionController.getInstance().checkMultiplePermission(context,permissions);

    }
}
