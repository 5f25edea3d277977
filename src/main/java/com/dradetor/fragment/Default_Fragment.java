/*
 * Builds the dashboard view, wires four buttons to open the wallet screens, and asks
 * CommonController for the dashboard with listeners made here. The success listener fills the list
 * with the games from the answer; the error listener shows the server's message from the error
 * body. Answers arrive after onCreateView has returned, so both listeners first check that the
 * fragment still has an activity.
 */
package com.dradetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dradetor.R;
import com.dradetor.activity.AddMoneyActivity;
import com.dradetor.activity.MoneyRequestHistoryActivity;
import com.dradetor.activity.WithdrawMoneyActivity;
import com.dradetor.activity.WithdrawRequestActivity;
import com.dradetor.adapter.Dash_List_Adapter;
import com.dradetor.beans.Dashboard;
import com.dradetor.controller.CommonController;
import com.dradetor.helper.Toaster;

import org.json.JSONObject;

/**
 * Dashboard content: the ways into the wallet screens and the list of games from the server.
 */
public class Default_Fragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView; the success listener fills it, so it must exist before the answer
     * arrives.
     */
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_games);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.btn_addpoints).setOnClickListener(this);
        view.findViewById(R.id.btn_withdrawpoints).setOnClickListener(this);
        view.findViewById(R.id.btn_pointrequests).setOnClickListener(this);
        view.findViewById(R.id.btn_withdrawrequests).setOnClickListener(this);
        // Sent each time the view is created; the list has no adapter, and so stays empty, until
        // the answer comes.
        CommonController.getInstance().getDashboard(SuccessListener(), ErrorListener());
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_addpoints:
                startActivity(new Intent(getActivity(), AddMoneyActivity.class));
                break;
            case R.id.btn_withdrawpoints:
                startActivity(new Intent(getActivity(), WithdrawMoneyActivity.class));
                break;
            case R.id.btn_pointrequests:
                startActivity(new Intent(getActivity(), MoneyRequestHistoryActivity.class));
                break;
            case R.id.btn_withdrawrequests:
                startActivity(new Intent(getActivity(), WithdrawRequestActivity.class));
                break;
        }
    }

    public Response.Listener<Dashboard> SuccessListener() {
        return new Response.Listener<Dashboard>() {
            @Override
            public void onResponse(Dashboard dashboard) {
                // A fragment detached before the answer arrives has no activity to build the
                // adapter with, so the answer is dropped.
                if (getActivity() != null) {
                    recyclerView.setAdapter(new Dash_List_Adapter(getActivity(), dashboard.getGames()));
                }
            }
        };
    }

    /**
     * Shows the server's message when the error body carries one.
     */
    private Response.ErrorListener ErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The error text is parsed as JSON; text that is not JSON or has no message
                    // field throws and is only logged, with no toast.
                    if (getActivity() != null && error.getLocalizedMessage() != null) {
                        new Toaster(getActivity()).displayToastLONG(new JSONObject(error.getLocalizedMessage()).getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
