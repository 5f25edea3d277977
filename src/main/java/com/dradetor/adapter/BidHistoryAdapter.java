/*
 * Shows a list of bid history entries in a RecyclerView, one inflated adapter_bidhistory row per
 * entry. onCreateViewHolder inflates the row and the ViewHolder looks up its six text views once;
 * onBindViewHolder then copies the entry at the given index into them on each bind. getItemCount
 * sets the valid index range. The list is held by reference, so the caller must notify the adapter
 * after changing it.
 */
package com.dradetor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetor.R;
import com.dradetor.beans.BidHistoryItem;

import java.util.ArrayList;

public class BidHistoryAdapter extends RecyclerView.Adapter<BidHistoryAdapter.ViewHolder> {
    Context context;
    ArrayList<BidHistoryItem> itemsArrayList;

    public BidHistoryAdapter(Context context, ArrayList<BidHistoryItem> itemsArrayList) {
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @NonNull
    @Override
    public BidHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params of the row's root apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_bidhistory, viewGroup, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BidHistoryAdapter.ViewHolder viewHolder, int i) {
        // Every field is set on each bind, so a recycled row never keeps text from the entry it
        // showed before.
        viewHolder.date.setText(itemsArrayList.get(i).getPlayed_on());
        viewHolder.tv_bidname.setText(itemsArrayList.get(i).getGameName());
        viewHolder.tv_bidtype.setText(itemsArrayList.get(i).getGameType());
        viewHolder.tv_bidsubtype.setText(itemsArrayList.get(i).getSubtype());
        viewHolder.tv_bidno.setText(itemsArrayList.get(i).getNumber());
        viewHolder.tv_bidpoints.setText(itemsArrayList.get(i).getAmount());
    }

    /**
     * Holds the holder most recently made in onCreateViewHolder; binding uses the holder passed
     * in, which shadows this field.
     */
    ViewHolder viewHolder;

    @Override
    public int getItemCount() {
        return itemsArrayList.size();
    }

    /**
     * Caches the row's text views so binding needs no findViewById per field while scrolling.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView date, tv_bidname, tv_bidtype, tv_bidsubtype, tv_bidno, tv_bidpoints;

        public ViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.tv_bidhistory_date);
            tv_bidname = (TextView) itemView.findViewById(R.id.tv_bidname);
            tv_bidtype = (TextView) itemView.findViewById(R.id.tv_bidtype);
            tv_bidsubtype = (TextView) itemView.findViewById(R.id.tv_bidsubtype);
            tv_bidno = (TextView) itemView.findViewById(R.id.tv_bidno);
            tv_bidpoints = (TextView) itemView.findViewById(R.id.tv_bidpoints);
        }
    }
}
