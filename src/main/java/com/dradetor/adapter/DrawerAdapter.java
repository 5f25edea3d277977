/*
 * Fills the navigation drawer with an icon and a label per entry and forwards taps to an
 * AdapterView.OnItemClickListener supplied by the caller. Each ViewHolder registers itself as its
 * row's click listener when it is created. onBindViewHolder sets the label, the icon resource and
 * the visibility of the divider below the row. Clicks report the holder's current adapter
 * position, so the caller maps positions back to its own list of entries.
 */
package com.dradetor.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetor.R;
import com.dradetor.beans.Drawer_List;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Drawer_List> image_list;
    private LayoutInflater mLayout_inflater;
    private ViewHolder viewHolder;
    private GradientDrawable drawable;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * onItemClickListener is called directly on every row click, so it has to be non-null.
     */
    public DrawerAdapter(Context mContext, ArrayList<Drawer_List> image_list,AdapterView.OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.image_list = image_list;
        this.onItemClickListener=onItemClickListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_drawer, parent, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        holder.tv_image_name.setText(image_list.get(i).getImage_name());
        // The value from getImage_id is used as a drawable resource id.
        holder.image_icon.setImageResource(image_list.get(i).getImage_id());
        // hide the divider below the last entry
        if(i == image_list.size() - 1) {
            holder.view.setVisibility(View.GONE);
        } else {
            // Needed because holders are reused: a row once bound as the last entry would
            // otherwise keep its divider hidden after being rebound to another position.
            holder.view.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public int getItemCount() {

        return  image_list.size();

    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image_icon;
        private TextView tv_image_name;
        private LinearLayout ll_dashgrid_adpt;
        private View view;


        public ViewHolder(View view) {
            super(view);
            image_icon = view.findViewById(R.id.drawer_img_btn_icon);
            tv_image_name = view.findViewById(R.id.drawer_tv_image_name);
            ll_dashgrid_adpt = view.findViewById(R.id.ll_drawer_adpt);
            this.view = view.findViewById(R.id.drawer_view);
            // Registered once per holder rather than on each bind, because the position is read
            // when the click happens.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // There is no AdapterView here, so the parent argument is null, and the id argument is
            // the clicked view's id rather than a row id. getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1) while the row has no adapter position, and the
            // listener receives that value as it is.
            onItemClickListener.onItemClick(null, v, getAdapterPosition(), v.getId());

        }
    }
}
