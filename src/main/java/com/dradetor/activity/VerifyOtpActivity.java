/*
 * Runs the phone verification screen. It reads the number from the launching intent, starts a 60
 * second countdown that keeps the resend button disabled, and posts the number with the typed code
 * to CommonController.verifyOtp. A local broadcast with action "otp", received only between
 * onResume and onPause, fills the code field. Resend makes the same controller call without a code
 * and goes through Start, whose STARTED/STOPPED flag it shares with the timer's onFinish. A "true"
 * status sets result code 10 and finishes; errors become toasts, retry alerts or automatic
 * resubmits, depending on the Volley error type.
 */
package com.dradetor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dradetor.R;
import com.dradetor.beans.Otp;
import com.dradetor.controller.CommonController;
import com.dradetor.helper.Alerts;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyOtpActivity extends BaseActivity implements View.OnClickListener {


    /**
     * One countdown lasts 60 000 ms. setProgressBarValues turns this into a 60-step ring, and the
     * ticks show it as whole seconds counting down.
     */
    private static final long START_TIME_IN_MILLIS = 60000;
    private EditText edt_otp;
    private RelativeLayout rl_countdown;
    private CountDownTimer countDownTimer;
    /**
     * Both setProgressBarValues and startCountDownTimer read this value, and nothing shown here
     * changes it, so every countdown runs a full minute.
     */
    private long timeCountInMilliSeconds = START_TIME_IN_MILLIS;
    private ProgressBar progressBarCircle;
    private TextView textViewTime;
    private LinearLayout ll_main;
    /**
     * Stays null when the intent has no "mobile_no" extra, and is then sent as the "mobile" value
     * of both requests.
     */
    private String mobile_no;
    /**
     * Holds the last network or timeout alert returned by Alerts.
     */
    private AlertDialog alertDialog;
    /**
     * Start flips this flag and the timer's onFinish sets it back to STOPPED; STOPPED means the
     * next Start call begins a new countdown.
     */
    private TimerStatus timerStatus = TimerStatus.STOPPED;
    /**
     * False until the first ParseError from a verification request; after that, a ParseError no
     * longer resubmits the code.
     */
    private boolean parseErrorResubmitted;
    private TextView tv_otpmsg;
    private String from = "";
    private Button btn_resendotp;
    private Button btn_verifyotp;
    private enum TimerStatus {
        STARTED,
        STOPPED
    }
    /**
     * Only fills the code field from the "otp" extra; it does not submit, so the user still has to
     * press verify.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")) {
                String value = intent.getStringExtra("otp");
                edt_otp.setText(value);
                Log.d("receiver", "Got otp: " + value);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Puts this screen's layout into the frame provided by BaseActivity, so the views exist
        // before initViews looks them up.
        getLayoutInflater().inflate(R.layout.activity_otp, mBaseFrameContainer);
        initViews();
        // Starts the first countdown at once, because timerStatus begins as STOPPED; resend stays
        // disabled until the countdown finishes.
        Start();
    }
    private void initViews() {
        Intent intent = getIntent();
        if(intent.hasExtra("mobile_no"))
        {
            mobile_no = intent.getStringExtra("mobile_no");
        }
        rl_countdown = (RelativeLayout)findViewById(R.id.rl_countdown);
        progressBarCircle = (ProgressBar)findViewById(R.id.progressBarCircle);
        textViewTime = (TextView)findViewById(R.id.textViewTime);
        edt_otp = (EditText)findViewById(R.id.edt_otp);
        ll_main = (LinearLayout)findViewById(R.id.ll_main);
        tv_otpmsg = (TextView)findViewById(R.id.tv_otpmsg);
        btn_resendotp = (Button)findViewById(R.id.btn_resendotp);
        btn_verifyotp = (Button)findViewById(R.id.btn_verifyotp);
        btn_verifyotp.setOnClickListener(this);
        btn_resendotp.setOnClickListener(this);
        Spannable spannable = new SpannableString
                ("We have sent an OTP to your number \n"
                        + mobile_no);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK),
                0, 33,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setSpan needs end ≤ length, so the span ends where the text does, whatever the length
        // of the number (a null number gives "null").
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),
                34, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_otpmsg.setText(spannable);

        String text0 = "We have sent an OTP to your number";
        String color0 = "#00000";

        String text1 = mobile_no;
        String color1 = "#64a3ea";

        String final0 = getColoredSpanned(text0, color0);
        String final1 = getColoredSpanned(text1, color1);

        // Html.fromHtml turns both font tags into coloured text, and this result is what the
        // message view finally holds.
        tv_otpmsg.setText(Html.fromHtml(final0+"\n"+final1));



    }
    /**
     * Wraps text in an HTML font tag, e.g. ("123", "#64a3ea") gives <font
     * color=#64a3ea>123</font>; the colour is left unquoted, and a null text becomes the word
     * null.
     */
    private String getColoredSpanned(String text, String color)
    {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Asks for a new code: the map carries only "mobile", with no "otp", and goes to the same
     * controller call that verifyOtp uses. Start runs before the request, so from STOPPED the
     * countdown restarts and resend is disabled at once. From STARTED, as on a retry while the
     * timer runs, Start only flips the flag. Offline, only a 3 s Snackbar appears and the timer is
     * untouched.
     */
    private void generateOTP()
    {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile", mobile_no);
        if(getNetworkState()) {
            Start();
            CommonController.getInstance().verifyOtp(data, otpSuccessListener(),otpErrorListener());
        }
        else
        {
            Snackbar.make(ll_main,"Check Network ",3000).show();
        }
    }
    /**
     * Shows the server's message and calls Start again. After the Start in generateOTP this call
     * finds STARTED and only records STOPPED, so the running countdown and the disabled resend
     * button stay as they are.
     */
    public Response.Listener<Otp> otpSuccessListener()
    {
        return new Response.Listener<Otp>() {
            @Override
            public void onResponse(Otp response) {
                hideProgressbar();
                tost.displayToastLONG(response.getMessage());
                Start();
            }
        };
    }
    /**
     * The type checks run only when the error carries no message, because any message is first
     * read as a JSON body.
     */
    private Response.ErrorListener otpErrorListener()
    {
        return new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error)
            {
                try {

                    hideProgressbar();
                    if (error.getLocalizedMessage() != null)
                    {
                        // Expects the error message to hold a JSON body with a "status" field.
                        // Non-JSON text or a missing field throws, and the catch below shows a
                        // general message.
                        JSONObject jsonObject = new JSONObject(error.getMessage());
                        if (jsonObject.getString("status").equals("false")) {
                            tost.displayToastLONG(jsonObject.getString("message"));
                        }
                    }
                    else
                    {
                        // Retry handler for the network and timeout alerts; it repeats the whole
                        // resend, including the Start toggle.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                generateOTP();
                            }
                        };
                        // Volley's NoConnectionError is a subclass of NetworkError, so this first
                        // branch leaves it to its own.
                        if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                            alertDialog = Alerts.internetConnectionErrorAlert(VerifyOtpActivity.this, listener);
                        } else if (error instanceof ServerError) {
                            tost.displayToastLONG("Server error");
                        } else if (error instanceof NoConnectionError) {
                            tost.displayToastLONG("Unable to connect server !");
                        } else if (error instanceof TimeoutError) {
                            alertDialog = Alerts.timeoutErrorAlert(VerifyOtpActivity.this, listener);
                        } else if (error instanceof ParseError) {
                            // A ParseError repeats the resend at once, with no prompt.
                            generateOTP();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Catches text that is not JSON, JSON without "status" or "message", and any
                    // exception from the alert calls.
                    tost.displayToastLONG("Something Went Wrong");
                }
            }
        };
    }
    /**
     * Posts the number together with the typed code. Whichever listener answers hides the progress
     * bar shown here. Offline, only a 3 s Snackbar shows.
     */
    private void verifyOtp(String otp) {
        if(getNetworkState()) {
            showProgressbar();
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile", mobile_no);
            data.put("otp",otp);
            CommonController.getInstance().verifyOtp(data,verifyotpSuccessListener(),verifyotpErrorListener());
        }
        else
        {
            Snackbar.make(ll_main,"Check Network ",3000).show();
        }
    }
    /**
     * Works as a toggle rather than a plain start. From STOPPED it refills the ring, starts the
     * timer and disables resend. From STARTED it only records STOPPED and leaves the timer
     * running, so resend stays disabled until onFinish.
     */
    private void Start() {
        if (timerStatus == TimerStatus.STOPPED) {
            rl_countdown.setVisibility(View.VISIBLE);
            setProgressBarValues();
            timerStatus = TimerStatus.STARTED;
            startCountDownTimer();
            btn_resendotp.setEnabled(false);
        }
        else
        {
            timerStatus = TimerStatus.STOPPED;
        }
    }
    public Response.Listener<Otp>  verifyotpSuccessListener() {
        return new Response.Listener<Otp>() {
            @Override
            public void onResponse(Otp response) {
                hideProgressbar();
                // Only the exact string "true" counts as verified; any other status keeps the user
                // on this screen with an "Invalid OTP" toast.
                if(response.getStatus().equals("true")){
                    tost.displayToastLONG("Verified mobile number");
                    Intent intent = new Intent();
                    intent.putExtra("response", "success");
                    // Result code 10, with the extra response=success, goes to the activity that
                    // started this one for a result; finish then closes the screen.
                    setResult(10, intent);
                    finish();
                }
                else
                {
                    tost.displayToastLONG("Invalid OTP");
                }
            }
        };
    }
    /**
     * Has two independent steps: the first shows server text carried as JSON in the error message,
     * and the second reacts to the Volley error type. Both run for every error, so one failure can
     * produce both a toast and an alert.
     */
    private Response.ErrorListener verifyotpErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {

                    hideProgressbar();
                    if (error.getLocalizedMessage() != null)
                    {
                        // The "error" value may be a list or a single string; any other type shows
                        // nothing, and a missing key or non-JSON text throws and is only logged.
                        JSONObject jsonObject = new JSONObject(error.getLocalizedMessage());
                        Object value = jsonObject.get("error");
                        if(value instanceof JSONArray) {
                            JSONArray jsonArray = jsonObject.getJSONArray("error");
                            String[] messages = new String[jsonArray.length()];
                            StringBuilder msg = new StringBuilder();
                            // Messages are joined with no separator, e.g. ["Invalid", "Expired"]
                            // shows InvalidExpired; a non-string element throws ClassCastException
                            // and nothing is shown.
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    hideProgressbar();
                    // Retry reads the field when the alert button is pressed, so any edit made in
                    // the meantime is what gets sent.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            verifyOtp(edt_otp.getText().toString());
                        }
                    };
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                        alertDialog = Alerts.internetConnectionErrorAlert(VerifyOtpActivity.this, listener);
                    } else if (error instanceof ServerError) {
                        tost.displayToastLONG("Server error");
                    } else if (error instanceof NoConnectionError) {
                        tost.displayToastLONG("Unable to connect server !");
                    } else if (error instanceof TimeoutError) {
                        alertDialog = Alerts.timeoutErrorAlert(VerifyOtpActivity.this, listener);
                    } else if (error instanceof ParseError && !parseErrorResubmitted) {
                        // A ParseError re-submits the current field text at once, with no prompt,
                        // once in the screen's life.
                        parseErrorResubmitted = true;
                        verifyOtp(edt_otp.getText().toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    private void startCountDownTimer() {
        // Ticks every 1000 ms for timeCountInMilliSeconds, which here is always 60000, so about 60
        // ticks. A countdown still running is cancelled first, so its onFinish cannot come early.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 1000) {
            @Override
            public void onTick(long l) {
                // l is the time left, and both conversions truncate: l = 45 800 ms shows "45" and
                // sets the progress to 45 of a maximum of 60.
                textViewTime.setText(hmsTimeFormatter(l));
                progressBarCircle.setProgress((int) (l / 1000));
            }
            @Override
            public void onFinish() {
                // Resets the flag so the next Start begins a new countdown, and re-enables resend.
                timerStatus = TimerStatus.STOPPED;
                rl_countdown.setVisibility(View.GONE);
                btn_resendotp.setEnabled(true);
            }

        };
        countDownTimer.start();
    }
    private void setProgressBarValues() {
        // The cast binds before the division, so 60 000 becomes an int and is then divided to 60;
        // a maximum and progress of 60 give a full ring when a countdown begins.
        progressBarCircle.setMax((int) timeCountInMilliSeconds / 1000);
        progressBarCircle.setProgress((int) timeCountInMilliSeconds / 1000);
    }
    private String hmsTimeFormatter(long milliSeconds) {
       // Formats whole seconds with at least two digits: 5 000 ms gives "05" and 59 999 ms gives
       // "59"; minutes are never shown, which suits the 60 s limit.
       return String.format("%02d",
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds));
    }
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btn_verifyotp:
                // Only the length is checked: fewer than six characters gives a toast, and six or
                // more go to the server exactly as typed.
                if(edt_otp.getText().toString().length() < 6)
                {
                    tost.displayToastLONG("Enter OTP");
                }
                else
                {
                    verifyOtp(edt_otp.getText().toString());
                }

                break;

            case R.id.btn_resendotp:
                // Clickable only after a countdown finishes, since Start disables this button and
                // only onFinish enables it again.
                generateOTP();

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keep the pair balanced, so codes broadcast
        // while the screen is in the background are not picked up.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("otp"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending ticks and onFinish, which would otherwise update views of a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * With an empty body the back key is ignored; a successful verification is the way shown here
     * for this screen to finish.
     */
    @Override
    public void onBackPressed()
    {

    }
}
