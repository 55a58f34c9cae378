/*
 * Lists discovered screens (ScreenNode) in a RecyclerView. Depending on MyApplication.NetworkMode,
 * each row shows either the model or the MAC address; it always shows the IP address, plus an
 * added marker for nodes already added. The view fields are filled by ButterKnife in the holder
 * constructor. Taps forward the row position to an optional listener.
 */
package com.solnetia.ledcenter3.interact.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;

import java.util.List;

public class FindedSurListAdapter extends RecyclerView.Adapter<FindedSurListAdapter.ViewHolder> {

    private List<ScreenNode> nodes;
    private OnItemClickListener itemClickListener;

    /**
     * This constructor leaves nodes null, so getItemCount reports 0 and no row is bound until a
     * list is supplied.
     */
    public FindedSurListAdapter() {
    }

    public FindedSurListAdapter(List<ScreenNode> nodes) {
        this.nodes = nodes;
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so the row gets layout params from
        // the parent without being added to it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_finded_surround, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ScreenNode node = nodes.get(position);

        // NetworkMode 1 shows the model and hides the MAC; any other value does the reverse. Both
        // branches set all four visibilities because a recycled holder may still carry the other
        // mode's state.
        if (MyApplication.NetworkMode == 1) {
            holder.macLabel.setVisibility(View.GONE);
            holder.mac.setVisibility(View.GONE);
            holder.modelLabel.setVisibility(View.VISIBLE);
            holder.model.setVisibility(View.VISIBLE);
            holder.model.setText(node.getModel());
        } else {
            holder.macLabel.setVisibility(View.VISIBLE);
            holder.mac.setVisibility(View.VISIBLE);
            holder.modelLabel.setVisibility(View.GONE);
            holder.model.setVisibility(View.GONE);
            holder.mac.setText(node.getMacAddress());
        }

        holder.ip.setText(node.getIpAddress());

        // Visibility is set in both directions for the same recycling reason.
        if (node.isAdded())
            holder.hasAdded.setVisibility(View.VISIBLE);
        else
            holder.hasAdded.setVisibility(View.GONE);

        // The handler captures the bound position, so it is recreated on each bind. It reads the
        // listener only when clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list, as left by the no-argument constructor, counts as empty.
        return nodes != null ? nodes.size() : 0;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name_fs)
        TextView name;
        @BindView(R.id.tv_label_mac_fs)
        TextView macLabel;
        @BindView(R.id.tv_mac_fs)
        TextView mac;
        @BindView(R.id.tv_label_model_fs)
        TextView modelLabel;
        @BindView(R.id.tv_model_fs)
        TextView model;
        @BindView(R.id.tv_ip_fs)
        TextView ip;
        @BindView(R.id.iv_board_fs)
        ImageView shotcut;
        @BindView(R.id.tv_hasAdded_fs)
        TextView hasAdded;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the matching ViewBinding class. This must finish
            // before onBindViewHolder touches any of them.
            ButterKnife.bind(this, itemView);
        }
    }
}
