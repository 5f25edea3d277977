package com.dradetor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.R;
import com.dradetor.beans.Rate;

import java.util.ArrayList;

/**
 * One row per rate, showing its name, its icon and an amount range.
 */
public class RateAdapter extends RecyclerView.Adapter<RateAdapter.ViewHolder>{

    private Context mContext;
    private ArrayList<Rate> rate_List;
    private ViewHolder viewHolder;
    public RateAdapter(Context mContext, ArrayList<Rate> rate_List) {
        this.mContext = mContext;
        this.rate_List = rate_List;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_rate, parent, false);
        // This shared field is overwritten on every create, but each row still gets its own
        // holder.
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        // Builds the range line from the Rs string and both amounts. For example, from 10 and to
        // 500 give Rs + "10  Ka  " + Rs + "500", with two spaces on each side of Ka.
        holder.tv_commition_rate.setText(mContext.getResources().getString(R.string.Rs) + rate_List.get(i).getForamt()+"  Ka  "+mContext.getResources().getString(R.string.Rs)+ rate_List.get(i).getToamt());
        holder.tv_commition_operator.setText(rate_List.get(i).getName());
        // The icon is a Drawable object that is set as it is, not a resource id.
        holder.iv_commition_operator.setImageDrawable(rate_List.get(i).getIcon());
    }

    @Override
    public int getItemCount() {

        return  rate_List.size();

    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_commition_operator, tv_commition_rate;
        private ImageView iv_commition_operator;


        public ViewHolder(View view) {
            super(view);
            tv_commition_operator = view.findViewById(R.id.tv_commition_operator);
            tv_commition_rate = view.findViewById(R.id.tv_commition_rate);
            iv_commition_operator = view.findViewById(R.id.iv_commition_operator);
        }
    }
}
