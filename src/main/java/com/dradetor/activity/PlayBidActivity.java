/*
 * Lets the user place one bid of a chosen game type. The type, game and labels arrive in the
 * launching Intent, and initView and setSuggestion shape the form to that type. The click handler
 * checks the inputs against the stored wallet balance before playBids sends them through
 * CommonController. A successful reply refreshes the balance and shows a message dialog that
 * clears the form when the server reports the bid saved. A failed reply shows the server message
 * and, for some error kinds, a retry dialog that calls playBids again. onStart and onStop share a
 * stored logout timestamp that sends the user back to login when dateDifference rejects the gap.
 */
package com.dradetor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dradetor.beans.Balance;
import com.dradetor.beans.Bids;
import com.dradetor.controller.CommonController;
import com.dradetor.controller.ControllerManager;
import com.dradetor.helper.Alerts;
import com.dradetor.manager.SpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlayBidActivity extends BaseActivity {


    private EditText edt_platbid_points;
    private EditText edt_opendigit,edt_closepana;
    private TextView tv_point,tv_opendigit,tv_closepana,tv_type,tv_session;
    private AutoCompleteTextView autoCompleteTextView;
    private Button btn_playbid;
    private String type_id,type,game_id,game_name;
    private RelativeLayout rl_playbid_main;
    private CardView card_type;
    /**
     * Allowed entries for the panna types, loaded from string arrays in setSuggestion; it stays
     * empty for the other types, and checkValidNumber only checks membership when it has entries.
     */
    List<String> digit;
    private SpManager spManager;
    private LinearLayout ll_opendigit,ll_closepana,llgame;
    /**
     * Session picked in SelectType, "OPEN" or "CLOSE"; "NA" means none picked yet, which blocks
     * bids for type ids 1, 3, 4 and 5 and is sent as "Open" for the rest.
     */
    private String sub_type="NA";
    /**
     * Holds the session dialog so its OK handler can dismiss it; the error listener also stores
     * the retry alerts here.
     */
    private AlertDialog alertDialog;
    /**
     * Labels for the session dialog, where index 0 maps to OPEN and index 1 to CLOSE in
     * SelectType.
     */
    CharSequence values[] =new CharSequence[] {" Open "," Close "};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base container, and GetIntent must run before setTitle and
        // initView because both read type, and initView also reads type_id.
        getLayoutInflater().inflate(R.layout.activity_playbid, mBaseFrameContainer);
        spManager= ControllerManager.getInstance().getSpManager();
        GetIntent();
        setTitle(type);
        initView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date dateobj = new Date();

        // An empty stored time means no earlier stop was recorded, so the current time is saved
        // instead of being compared.
        if(spManager.getLogoutTime().equals(""))
        {
            spManager.setLogoutTime(df.format(dateobj));
        }
        else
        {
            // When dateDifference returns false for the gap between the last stop and now, the
            // user is sent to LoginActivity and this screen finishes.
            if(!spManager.dateDifference(spManager.getLogoutTime(),df.format(dateobj)))
            {
                Intent intent=new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }


        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date dateobj = new Date();
        // Each stop records the time in the same pattern onStart writes, giving onStart a point to
        // measure from on the next return.
        spManager.setLogoutTime(df.format(dateobj));
    }

    /**
     * type_id and type must be present in the Intent, since initView and setSuggestion call equals
     * on them.
     */
    public void GetIntent() {
        Intent intent = getIntent();
        type_id = intent.getStringExtra("type_id");
        type = intent.getStringExtra("type");
        game_id = intent.getStringExtra("game_id");
        game_name = intent.getStringExtra("game_name");

    }

    public void initView(){

        tv_session=(TextView) findViewById(R.id.tv_session);
        tv_type=(TextView) findViewById(R.id.tv_type);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_opendigit = (TextView) findViewById(R.id.tv_opendigit);
        tv_closepana = (TextView) findViewById(R.id.tv_closepana);
        edt_opendigit = (EditText) findViewById(R.id.edt_opendigit);
        edt_closepana = (EditText) findViewById(R.id.edt_closepana);
        ll_opendigit = (LinearLayout) findViewById(R.id.ll_opendigit);
        ll_closepana = (LinearLayout) findViewById(R.id.ll_closepana);
        llgame = (LinearLayout) findViewById(R.id.llgame);
        // Type ids 6 and 7 use separate open and close fields, so those rows are shown and the
        // llgame group is hidden.
        if(type_id.equals("6")||type_id.equals("7"))
        {
            ll_closepana.setVisibility(View.VISIBLE);
            ll_opendigit.setVisibility(View.VISIBLE);
            llgame.setVisibility(View.GONE);

        }
        tv_type.setText(type);
        rl_playbid_main = (RelativeLayout) findViewById(R.id.rl_playbid_main);
        edt_platbid_points = (EditText) findViewById(R.id.edt_platbid_points);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autocomplete);
        btn_playbid = (Button) findViewById(R.id.btn_playbid);
        btn_playbid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the two-field types the checks run in order and stop at the first failure:
                // points, open field, close field, a balance below 1, then a balance below the
                // entered points.
                if(type_id.equals("6") || type_id.equals("7"))
                {
                    if(edt_platbid_points.getText().toString().isEmpty())
                    {
                        edt_platbid_points.requestFocus();
                        edt_platbid_points.setError("Enter Points");
                    }
                    else if(edt_opendigit.getText().toString().isEmpty())
                    {
                        if(type_id.equals("6"))
                        {
                            edt_opendigit.setError("Enter open digit");
                        }
                        else
                        {
                            edt_opendigit.setError("Enter open pana");
                       }

                    }
                    else if(edt_closepana.getText().toString().isEmpty())
                    {
                        edt_closepana.setError("Enter close pana");
                    }
                    else if((Double.parseDouble(spManager.getWalletbalance())) < 1)
                    {
                        Alert("Insufficient Wallet Points");
                    }
                    else if((Double.parseDouble(spManager.getWalletbalance())) < (Double.parseDouble(edt_platbid_points.getText().toString())))
                    {
                        Alert("Insufficient Wallet Points");
                    }
                    else
                    {
                        playBids();
                    }
                }
                else
                {
                    // Other types first need a digit entry that checkValidNumber accepts, then the
                    // same points and balance checks; types 1, 3, 4 and 5 also need a session
                    // picked before playBids runs.
                    if (checkValidNumber()) {
                        if (edt_platbid_points.getText().toString().isEmpty()) {
                            edt_platbid_points.requestFocus();
                            edt_platbid_points.setError("Enter Points");
                        }
                        else if((Double.parseDouble(spManager.getWalletbalance())) < 1)
                        {
                            Alert("Insufficient Wallet Points");
                        }
                        else if((Double.parseDouble(spManager.getWalletbalance())) < (Double.parseDouble(edt_platbid_points.getText().toString())))
                        {
                            Alert("Insufficient Wallet Points");
                        }
                        else {
                            if(type_id.equals("1") || type_id.equals("3") || type_id.equals("4") || type_id.equals("5"))
                            {
                                if(sub_type.equals("NA"))
                                {
                                    tost.displayToastLONG("Select game type first");
                                }
                                else {
                                    playBids();

                                }
                            }
                            else {
                                playBids();

                            }

                        }

                    }
                }



            }
        });
        // setSuggestion runs after the views are bound because it sets the length filter, labels
        // and adapter on them.
        setSuggestion();

        card_type = (CardView) findViewById(R.id.card_type);

        // The session card is shown only for the types that require a session before bidding.
        if(type_id.equals("1") || type_id.equals("3") || type_id.equals("4") || type_id.equals("5"))
        {
            card_type.setVisibility(View.VISIBLE);
        }
        else
        {
            card_type.setVisibility(View.GONE);
        }

        card_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectType();
            }
        });
    }

    /**
     * Returns true only when the digit entry passes; on failure it sets an error on the field,
     * focuses it and returns false.
     */
    public boolean checkValidNumber() {
        boolean value = false;

        if (autoCompleteTextView.getText().toString().isEmpty()) {
            autoCompleteTextView.setError("Enter Digits");
            autoCompleteTextView.requestFocus();

        } else {
            // Type 2 is checked by length alone, so "5" fails and "05" passes.
            if(type_id.equals("2"))
            {
                if(autoCompleteTextView.getText().toString().length()!=2)
                {
                    autoCompleteTextView.setError("please select valid digit");
                    autoCompleteTextView.requestFocus();
                    return value;
                }

            }
            else {
                // Other types are checked against the loaded list when it has entries; with an
                // empty list any non-empty text passes.
                if (digit.size() > 0) {
                    if (!digit.contains(autoCompleteTextView.getText().toString())) {

                        autoCompleteTextView.setError("please select valid digit");
                        autoCompleteTextView.requestFocus();
                        return value;

                    }
                }
            }
            value= true;


        }

        return value;
    }

    private void playBids()
    {
        if(!getNetworkState())
        {
            Snackbar.make(rl_playbid_main, "Check Network ", 3000).show();
        }
        else {
            // The button stays disabled until a response listener re-enables it, so repeated taps
            // do not send a second request while one is pending.
            btn_playbid.setEnabled(false);
            showProgressbar();
            String choiceno = autoCompleteTextView.getText().toString();
            String amount = edt_platbid_points.getText().toString();

            Map<String,String> map=new HashMap<>();
            map.put("game",game_id);
            map.put("type",type_id);
            // With no session picked the request carries "Open"; otherwise it carries OPEN or
            // CLOSE as picked.
            map.put("session",sub_type.equals("NA")?"Open":sub_type);
            map.put("choice_number",choiceno);
            map.put("amount",amount);
            // For types 6 and 7 the choice number is replaced by the open and close fields joined
            // with a dash, so "5" and "123" give "5-123".
            if(type_id.equals("6"))
            {
                map.put("choice_number",edt_opendigit.getText().toString()+"-"+edt_closepana.getText().toString());
            }
            else if(type_id.equals("7"))
            {
                map.put("choice_number",edt_opendigit.getText().toString()+"-"+edt_closepana.getText().toString());
            }

            // The reply arrives in SuccessListener or ErrorListener, and those paths hide the
            // progress bar shown above.
            CommonController.getInstance().playBid(map, SuccessListener(),ErrorListener());

        }



    }
    /**
     * Replaces every filter on the digit field with a single length limit, so any earlier filters
     * on it are dropped.
     */
    public void setEditTextMaxLength(int length) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        autoCompleteTextView.setFilters(filterArray);
    }

    private void setSuggestion()
    {
        // Starts from an empty list, so types without a loaded array allow any entry in
        // checkValidNumber.
        digit=new ArrayList<>();


        // Type names are matched as exact strings, so a title that differs in spelling or case
        // matches no branch and keeps the defaults.
        if(type.equals("Single Digits"))
        {
            setEditTextMaxLength(1);
        }
        else if(type.equals("Jodi Digits"))
        {

            setEditTextMaxLength(2);
        }
        else if(type.equals("Single Panna"))
        {
           digit=Arrays.asList(getResources().getStringArray(R.array.single_pani));
        }
        else if(type.equals("Double Panna"))
        {
            digit=Arrays.asList(getResources().getStringArray(R.array.double_pani));
        }
        else if(type.equals("Tripple Panna"))
        {
            digit=Arrays.asList(getResources().getStringArray(R.array.triple_pani));
        }
        else if(type.equals("Half Sangam"))
        {
            // The sangam types only relabel the two extra fields; their values are not checked
            // against any list.
            tv_opendigit.setText("Open Digit");
            tv_closepana.setText("Close Pana");
        }
        else if(type.equals("Full Sangam"))
        {
            tv_opendigit.setText("Open Pana");
            tv_closepana.setText("Close Pana");
        }


        if(!type.equals("Jodi Digits") || !type.equals("Single Panna") )
        {
            // The adapter suggests entries from digit after one typed character, and an empty list
            // gives no suggestions.
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.adapter_spinner, digit);
            autoCompleteTextView.setAdapter(arrayAdapter);
            autoCompleteTextView.setThreshold(1);
        }

    }

    /**
     * Picking an item only updates sub_type; OK then copies it into tv_session.
     */
    private void SelectType() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.CustomDialogTheme);
        dialog.setTitle("Select Type");
        // no item is preselected while the session is still "NA"
        int selected_item=-1;
        switch (sub_type) {
            case "OPEN":
                selected_item = 0;
                break;
            case "CLOSE":
                selected_item = 1;
                break;

        }
        // Indexes other than 0 and 1 leave sub_type unchanged.
        dialog.setSingleChoiceItems(values, selected_item, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        sub_type = "OPEN";


                        break;
                    case 1:
                        sub_type = "CLOSE";

                        break;
                    default:
                        break;
                }

            }
        });
        dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Closing the dialog without OK still keeps the last picked item in sub_type,
                // though tv_session is not updated.
                alertDialog.dismiss();
                tv_session.setText(sub_type);

            }
        });



        alertDialog = dialog.create();
        alertDialog.show();
    }
    /**
     * The balance is refreshed before the message is shown. hideProgressbar is left to
     * updateBalance and the balance callbacks.
     */
    public Response.Listener<Bids> SuccessListener() {

        return new Response.Listener<Bids>() {
            @Override
            public void onResponse(final Bids bids) {
                updateBalance();
                btn_playbid.setEnabled(true);
               // The server's message is shown as is, and Alert clears the form only when that
               // message matches the saved-bid text exactly.
               Alert(bids.getMessage());

            }
        };
    }



    private Response.ErrorListener ErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The first block reads the error's localized message as JSON with status and
                // message fields; if that fails the exception is printed and handling moves on to
                // the second block.
                try {
                    btn_playbid.setEnabled(true);
                    hideProgressbar();
                    if(error.getLocalizedMessage()!=null) {
                        JSONObject object = new JSONObject(error.getLocalizedMessage());
                        object.getString("status");
                        String msg = object.getString("message");
                        Alert(msg);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                try {
                    DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playBids();
                        }
                    };
                    // NoConnectionError is excluded here so it reaches its own toast below; other
                    // network errors and timeouts get an alert whose retry calls playBids again
                    // with the current form values.
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                        alertDialog = Alerts.internetConnectionErrorAlert(PlayBidActivity.this, retry);
                    } else if (error instanceof ServerError) {
                        tost.displayToastLONG("Server error");
                    } else if (error instanceof NoConnectionError) {
                        tost.displayToastLONG("Unable to connect server !");
                    } else if (error instanceof TimeoutError) {
                        alertDialog = Alerts.timeoutErrorAlert(PlayBidActivity.this, retry);
                    } else if (error instanceof ParseError) {
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
    }

    public void updateBalance()
    {

            // With no active connection the progress bar is hidden here, since no balance callback
            // will run to hide it.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
                hideProgressbar();
                tost.displayToastLONG( "Check Netwok Connection ");
            } else {

                CommonController.getInstance().getUpdatedBalance(balanceSuccessListener(), balanceErrorListener());
            }



    }

    public Response.Listener<Balance> balanceSuccessListener() {

        return new Response.Listener<Balance>() {
            @Override
            public void onResponse(final Balance bal) {
                hideProgressbar();

                // The fresh balance is stored before the menu is redrawn, and later bid checks
                // parse this stored value.
                spManager.setWalletbalance(bal.getBalance());
                UpdateMenuBalance();

            }
        };
    }

    public Response.ErrorListener balanceErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressbar();
            }
        };
    }

    /**
     * Shows msg in a themed dialog; only the exact text "Bid saved successfully." clears the form
     * on OK, so any other wording keeps the entries.
     */
    private void Alert(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CustomDialogTheme);
        builder.setMessage(msg);

        builder.setTitle(Html.fromHtml("<font color='#527CA2'>Royal Games</font>"));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               if(msg.equals("Bid saved successfully.")) {
                   Clearscreen();
               }
            }
        });
        builder.show();
    }

    /**
     * Empties the digit, open, close and points fields but leaves sub_type and tv_session, so the
     * picked session carries over to the next bid.
     */
    private void Clearscreen()
    {
        autoCompleteTextView.setText("");
        edt_opendigit.setText("");
        edt_closepana.setText("");
        edt_platbid_points.setText("");
    }
}
