/*
 * Lists point requests in a RecyclerView, one adapter_pointrequest card per PointRequest.Items
 * entry. The ViewHolder looks up the card and its five text views once. onBindViewHolder writes
 * the date, points, approval state, remark and type of the entry at that index into them. The list
 * is held by reference, so the caller's changes appear only after the adapter is notified.
 */
package com.dradetor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetor.R;
import com.dradetor.beans.PointRequest;

import java.util.ArrayList;

public class PointRequestAdapter extends RecyclerView.Adapter<PointRequestAdapter.ViewHolder> {
    Context context;
    ArrayList<PointRequest.Items> listItem;

    public PointRequestAdapter(Context context, ArrayList<PointRequest.Items> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @NonNull
    @Override
    public PointRequestAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_pointrequest, viewGroup, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PointRequestAdapter.ViewHolder viewHolder, int i) {
        // Only the date gets a prefix: a requested_on value of "X" shows as "Date : X", while the
        // other fields are shown as they are.
        viewHolder.tv_point_date.setText("Date : "+listItem.get(i).getRequested_on());
        viewHolder.tv_point.setText(listItem.get(i).getPoints());
        viewHolder.tv_point_approved.setText(listItem.get(i).getApproved());
        viewHolder.tv_point_remark.setText(listItem.get(i).getRemark());
        viewHolder.tv_point_type.setText(listItem.get(i).getType());
    }
    /**
     * Set to the latest holder that was created; inside onBindViewHolder the parameter of the same
     * name shadows it.
     */
    ViewHolder viewHolder;
    @Override
    public int getItemCount() {
        return listItem.size();
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter; the casts in its constructor
     * assume the layout's ids point at these view types.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_point_date,tv_point_type,tv_point_approved,tv_point,tv_point_remark;
        CardView card_pointrequest;

        public ViewHolder(View itemView) {
            super(itemView);
            card_pointrequest = (CardView) itemView.findViewById(R.id.card_pointrequest);
            tv_point_date = (TextView) itemView.findViewById(R.id.tv_point_date);
            tv_point_type = (TextView) itemView.findViewById(R.id.tv_point_type);
            tv_point_approved = (TextView) itemView.findViewById(R.id.tv_point_approved);
            tv_point = (TextView) itemView.findViewById(R.id.tv_point);
            tv_point_remark = (TextView) itemView.findViewById(R.id.tv_point_remark);
        }
    }
}
