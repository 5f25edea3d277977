/*
 * Shows a fixed list of bet kinds with their rate pairs in a vertical RecyclerView; CreateRateList
 * builds the entries in code and RateAdapter renders them.
 */
package com.dradetor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dradetor.R;
import com.dradetor.adapter.RateAdapter;
import com.dradetor.beans.Rate;

import java.util.ArrayList;

public class RateActivity extends BaseActivity {
    RecyclerView recyclerView;
    ArrayList<Rate> listRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_rate, mBaseFrameContainer);
        // The list must exist before the adapter is created, since the adapter receives listRate.
        CreateRateList();
        recyclerView=(RecyclerView)this.findViewById(R.id.recycler_rate);
        RecyclerView.LayoutManager linearLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        RateAdapter rateAdapter=new RateAdapter(RateActivity.this,listRate);
        recyclerView.setAdapter(rateAdapter);
    }
    /**
     * Builds five entries in display order, each with a name, two amount strings and an icon; the
     * amounts stay text, for example "10" and "90" for the first entry.
     */
    private void CreateRateList()
    {
        // A fresh list is created on each call, so rebuilding replaces the entries rather than
        // appending to them.
        listRate=new ArrayList<>();

        Rate r1=new Rate();
        r1.setName("Single Ank");
        r1.setForamt("10");
        r1.setToamt("90");
        r1.setIcon(getResources().getDrawable(R.drawable.ic_singledigits));
        listRate.add(r1);

        Rate r2=new Rate();
        r2.setName("Jodi");
        r2.setForamt("10");
        r2.setToamt("900");
        r2.setIcon(getResources().getDrawable(R.drawable.ic_jodidigits));
        listRate.add(r2);

        Rate r3=new Rate();
        r3.setName("Single Pana");
        r3.setForamt("10");
        r3.setToamt("1400");
        r3.setIcon(getResources().getDrawable(R.drawable.ic_singlepana));
        listRate.add(r3);

        Rate r4=new Rate();
        r4.setName("Double Pana");
        r4.setForamt("10");
        r4.setToamt("2800");
        r4.setIcon(getResources().getDrawable(R.drawable.ic_doublepana));
        listRate.add(r4);

        Rate r5=new Rate();
        r5.setName("Tripple Pana");
        r5.setForamt("10");
        r5.setToamt("4500");
        r5.setIcon(getResources().getDrawable(R.drawable.ic_triplepana));
        listRate.add(r5);



    }
}
