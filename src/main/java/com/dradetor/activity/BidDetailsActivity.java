/*
 * Shows a menu of five bid types for one game and opens PlayBidActivity for the chosen type. The
 * game's id and name are passed on along with a type id and label. The game comes from the
 * launching intent's extras. onStop stores a time in SpManager, and onStart sends the user to
 * login when dateDifference reports false for the gap.
 */
package com.dradetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dradetor.R;
import com.dradetor.controller.ControllerManager;
import com.dradetor.manager.SpManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BidDetailsActivity extends BaseActivity implements View.OnClickListener {


    private ImageView iv_doublepana, iv_singledigits, iv_jodidigits, iv_singlpanna, iv_tripplepana;

    /**
     * Both stay null when the intent has no game_id extra, and null is then forwarded to
     * PlayBidActivity.
     */
    private String game_id, game_name;
    private SpManager spManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_bid_details, mBaseFrameContainer);
        Intent intent = getIntent();
        // game_name is read only when game_id is present, so a name without an id is ignored and
        // the title is set to null.
        if (intent.hasExtra("game_id")) {
            game_id = intent.getStringExtra("game_id");
            game_name = intent.getStringExtra("game_name");

        }
        // initView must run here, before onStart, because it assigns spManager, which onStart uses
        // at once.
        initView();
        setTitle(game_name);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UpdateMenuBalance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        String log_out_time = dateFormat.format(date);
        // An empty stored time means none was recorded yet, so the current time is stored and no
        // expiry check runs.
        if(spManager.getLogoutTime().equals("")){
            spManager.setLogoutTime(log_out_time);
        }else {
            // A false result from dateDifference opens login, and finish keeps Back from returning
            // here.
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
        // Stored so the next onStart can compare it with the time the screen comes back.
        spManager.setLogoutTime(log_out_time);
    }

    private void initView() {
        spManager = ControllerManager.getInstance().getSpManager();
        iv_singledigits = (ImageView) findViewById(R.id.iv_singledigits);
        iv_jodidigits = (ImageView) findViewById(R.id.iv_jodidigits);
        iv_singlpanna = (ImageView) findViewById(R.id.iv_singlpanna);
        iv_doublepana = (ImageView) findViewById(R.id.iv_doublepana);
        iv_tripplepana = (ImageView) findViewById(R.id.iv_tripplepana);

        iv_jodidigits.setOnClickListener(this);
        iv_singledigits.setOnClickListener(this);
        iv_singlpanna.setOnClickListener(this);
        iv_doublepana.setOnClickListener(this);
        iv_tripplepana.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each image maps to a fixed type id and label: single digits 1, jodi digits 2, single
        // panna 3, double panna 4, tripple panna 5. Any other view id matches no case and does
        // nothing.
        switch (v.getId()) {

            case R.id.iv_singledigits:
                Intent intent3 = new Intent(this, PlayBidActivity.class);
                intent3.putExtra("type_id", "1");
                intent3.putExtra("type", "Single Digits");
                intent3.putExtra("game_id", game_id);
                intent3.putExtra("game_name", game_name);
                startActivity(intent3);
                break;
            case R.id.iv_singlpanna:
                Intent intent4 = new Intent(this, PlayBidActivity.class);
                intent4.putExtra("type", "Single Panna");
                intent4.putExtra("type_id", "3");
                intent4.putExtra("game_id", game_id);
                intent4.putExtra("game_name", game_name);
                startActivity(intent4);
                break;
            case R.id.iv_jodidigits:
                Intent intent5 = new Intent(this, PlayBidActivity.class);
                intent5.putExtra("type_id", "2");
                intent5.putExtra("type", "Jodi Digits");
                intent5.putExtra("game_id", game_id);
                intent5.putExtra("game_name", game_name);
                startActivity(intent5);
                break;
            case R.id.iv_doublepana:
                Intent intent6 = new Intent(this, PlayBidActivity.class);
                intent6.putExtra("type_id", "4");
                intent6.putExtra("type", "Double Panna");
                intent6.putExtra("game_id", game_id);
                intent6.putExtra("game_name", game_name);
                startActivity(intent6);
                break;
            case R.id.iv_tripplepana:
                Intent intent7 = new Intent(this, PlayBidActivity.class);
                intent7.putExtra("type_id", "5");
                intent7.putExtra("type", "Tripple Panna");
                intent7.putExtra("game_id", game_id);
                intent7.putExtra("game_name", game_name);
                startActivity(intent7);
                break;
        }
    }

}
