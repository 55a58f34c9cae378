/*
 * Shows WifiNode names as one-line text rows using the platform's simple_list_item_1 layout and
 * reports a tapped row's position to an optional listener. The list given to the constructor is
 * held by reference and may be null, which counts as empty. Because WifiNode is an inner class,
 * creating one needs an adapter instance, as in adapter.new WifiNode().
 */
package com.solnetia.ledcenter3.interact.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ViewHolder>{
    private ArrayList<WifiNode> wifiListDatas;

    /**
     * 用户点击列表条目回调接口
     */
    public OnWifiItemClickListener onWifiItemClickListener;


    public WifiListAdapter(ArrayList<WifiNode> datas){
        this.wifiListDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        WifiNode node = wifiListDatas.get(position);
        // Only the name is displayed; the node's checked flag is not used when binding.
        holder.checkedTextView.setText(node.getWifiName());
        holder.checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onWifiItemClickListener!=null){
                    onWifiItemClickListener.onWifiItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return wifiListDatas==null?0:wifiListDatas.size();
    }



    /**
     * Holds a network name plus a checked flag, with plain getters and setters.
     */
    public class WifiNode{
        private String wifiName;
        private boolean isChecked;

        public String getWifiName() {
            return wifiName;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }


        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        AppCompatTextView checkedTextView;
        public ViewHolder(View itemView) {
            super(itemView);
            // The cast assumes the framework's text1 view is inflated as an AppCompatTextView.
            checkedTextView = (AppCompatTextView) itemView.findViewById(android.R.id.text1);
        }
    }

    public void setOnWifiItemClickListener(OnWifiItemClickListener onWifiItemClickListener){
        this.onWifiItemClickListener = onWifiItemClickListener;
    }

    public interface OnWifiItemClickListener {
        void onWifiItemClick(int position);
    }
}
