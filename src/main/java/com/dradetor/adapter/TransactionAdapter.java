/*
 * Shows a ledger of transactions in a RecyclerView, one adapter_transactions row per Transactions
 * entry. onCreateViewHolder inflates the row and the ViewHolder finds its six text views once.
 * onBindViewHolder copies the date, type, against, particular, amount and previous balance fields
 * from the entry at that index. getItemCount returns the list size, so an empty list shows no
 * rows.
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
import com.dradetor.beans.Transactions;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {
    Context context;
    ArrayList<Transactions> itemsArrayList;

    public TransactionAdapter(Context context, ArrayList<Transactions> itemsArrayList) {
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @NonNull
    @Override
    public TransactionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_transactions, viewGroup, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionAdapter.ViewHolder viewHolder, int i) {
        viewHolder.tv_trans_date.setText(itemsArrayList.get(i).getTrans_date());
        viewHolder.tv_trans_type.setText(itemsArrayList.get(i).getTrans_type());
        viewHolder.tv_against.setText(itemsArrayList.get(i).getAgainst());
        viewHolder.tv_particular.setText(itemsArrayList.get(i).getParticular());
        viewHolder.tv_amount.setText(itemsArrayList.get(i).getAmount());
        // The previous balance is shown as the entry holds it; the adapter does no arithmetic with
        // the amount.
        viewHolder.tv_previous_balance.setText(itemsArrayList.get(i).getPrevious_balance());
    }

    /**
     * Holds the last holder created by onCreateViewHolder; the bind parameter with the same name
     * shadows it.
     */
    ViewHolder viewHolder;

    @Override
    public int getItemCount() {
        return itemsArrayList.size();
    }

    /**
     * Inner (non-static) class, so each holder keeps a reference to its adapter; the casts assume
     * each id points at a TextView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_trans_date, tv_trans_type, tv_against, tv_particular, tv_amount, tv_previous_balance;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_trans_date = (TextView) itemView.findViewById(R.id.tv_trans_date);
            tv_trans_type = (TextView) itemView.findViewById(R.id.tv_trans_type);
            tv_against = (TextView) itemView.findViewById(R.id.tv_against);
            tv_particular = (TextView) itemView.findViewById(R.id.tv_particular);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_previous_balance = (TextView) itemView.findViewById(R.id.tv_previous_balance);
        }
    }
}
