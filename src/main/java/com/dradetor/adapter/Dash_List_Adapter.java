/*
 * Renders the dashboard games as cards in a RecyclerView and opens a detail screen when a card is
 * tapped. onCreateViewHolder inflates dash_grid_layout and the ViewHolder finds the name, time,
 * result, status and card views. onBindViewHolder fills them from the Games entry at that
 * position, starts a blink animation on the result, and attaches a click listener that starts
 * BidDetailsActivity with the game's id and name. The list is shared by reference with the caller.
 */
package com.dradetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dradetor.R;
import com.dradetor.activity.BidDetailsActivity;
import com.dradetor.beans.Games;

import java.util.ArrayList;

public class Dash_List_Adapter extends RecyclerView.Adapter<Dash_List_Adapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Games> bid_list;
    private ViewHolder viewHolder;
    private GradientDrawable drawable;
    private Animation animShake;
    public Dash_List_Adapter(Context mContext, ArrayList<Games> bid_list) {
        this.mContext = mContext;
        this.bid_list = bid_list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dash_grid_layout, parent, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {

        // - replace the contents of the view with that element

        holder.tv_bid_name.setText(bid_list.get(position).getName());
        // Joins both times into one line: open "10:00" and close "11:00" give "Open-Bids 10:00 |
        // Close-Bids 11:00".
        holder.tv_bid_time.setText("Open-Bids "+bid_list.get(position).getOpen_end_time()+" | Close-Bids " + bid_list.get(position).getClose_end_time());
        holder.tv_bid_result.setText(bid_list.get(position).getResult());
        holder.tv_gamestatus.setText(bid_list.get(position).getDayRunning());
        // A new animation is loaded on each bind and stored in the field, so the field only refers
        // to the one from the latest bind.
        animShake = AnimationUtils.loadAnimation(mContext,R.anim.blink);
        holder.tv_bid_result.startAnimation(animShake);
        // Marks the holder as not recyclable, so RecyclerView does not hand this row and its
        // running animation back to the pool for another position.
        holder.setIsRecyclable(false);
        // Each bind replaces any earlier listener on the card; at tap time the list is read using
        // the position captured here.
        holder.card_dashlist_adpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, BidDetailsActivity.class);
                // Extras are keyed "game_id" and "game_name", and any reader of this intent must
                // use the same strings.
                i.putExtra("game_id",bid_list.get(position).getId());
                i.putExtra("game_name",bid_list.get(position).getName());
                // Started through mContext with no extra flags, which works when the adapter was
                // built with an Activity context.
                mContext.startActivity(i);

            }
        });


    }

    @Override
    public int getItemCount() {
        return  bid_list.size();

    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder  {
        private TextView tv_bid_name,tv_bid_time,tv_bid_result,tv_gamestatus;
        private CardView card_dashlist_adpt;


        public ViewHolder(View view) {
            super(view);
            tv_bid_name = view.findViewById(R.id.tv_game_name);
            tv_bid_time = view.findViewById(R.id.tv_game_time);
            tv_bid_result = view.findViewById(R.id.tv_resultnumber);
            tv_gamestatus =view.findViewById(R.id.tv_gamestatus);
            card_dashlist_adpt = view.findViewById(R.id.card_dashlist_adpt);
        }
    }
}
