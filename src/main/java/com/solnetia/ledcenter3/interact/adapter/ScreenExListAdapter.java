/*
 * Shows a list of screen nodes in a RecyclerView, where each row is a swipe-menu layout with edit
 * and delete buttons behind the content. The list comes from the constructor or setDatas.
 * onBindViewHolder fills the name, type icon, online icon and size/MAC/IP line, then wires the
 * clicks: a row tap goes to the click listener, a long press opens the swipe menu, edit and delete
 * go to the swipe listener, and the menu's expand state switches the hint arrow. Both listeners
 * are optional and are read only when a click happens.
 */
package com.solnetia.ledcenter3.interact.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.view.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 主屏列表适配器
 */
public class ScreenExListAdapter extends RecyclerView.Adapter<ScreenExListAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Never null after construction, but setDatas can store null, in which case getItemCount
     * reports 0 rows.
     */
    private List<ScreenNode> datas;
    private OnSwipeListener onSwipeListener;
    private OnScreenItemClickListener clickListener;


    public ScreenExListAdapter(List<ScreenNode> datas){


        // A null argument becomes an empty list so the adapter starts with zero rows instead of
        // failing on the first count.
        if (datas == null){
            this.datas = new ArrayList<>();
        }else{
            // The caller's list is kept by reference, not copied, so later edits to it appear only
            // after a notify call.
            this.datas = datas;
        }
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setClickListener(OnScreenItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Swaps the list reference and redraws every row; passing null shows an empty list.
     */
    public void setDatas(List<ScreenNode> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of item_screen_main must be a SwipeMenuLayout, because the ViewHolder casts
        // itemView to that type.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screen_main,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        ScreenNode node = datas.get(position);

        // For example, a screen named "Hall" with node id 3 shows as "Hall[3]".
        holder.screenName.setText(String.format(Locale.getDefault(),"%s[%d]",node.getScreenName(),node.getNodeId()));
        // Types 1 and 3 share the single-screen icon and type 2 uses the cross icon; any other
        // type sets no image, leaving whatever logo the recycled view last showed.
        switch (node.getType()){
            case  1:
                holder.screenLogo.setImageResource(R.drawable.ic_single_screen);
                break;
            case  2:
                holder.screenLogo.setImageResource(R.drawable.ic_cross_screen);
                break;
            case  3:
                holder.screenLogo.setImageResource(R.drawable.ic_single_screen);
                break;
        }
        /*
         *设置屏的在线状态
         */
        if(node.getOnline()){
            holder.status.setImageResource(R.drawable.ic_screen_on);
        }else{
            holder.status.setImageResource(R.drawable.ic_screen_off);
        }

        // For example, a 128 by 64 screen shows "size:128x64" followed by its MAC and IP,
        // separated by four spaces.
        holder.otherInfo.setText(String.format(Locale.getDefault(),"size:%dx%d    mac:%s    ip:%s",node.getScreenWidth(),node.getScreenHeight(),node.getMacAddress(),node.getIpAddress()));
        /*
         *条目点击事件
         */
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null) {
                    clickListener.onScreenItemClick(position);
                }
            }
        });
        /*
         *长按触发侧滑
         */
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.layout.setUnMoved(false);//记得先设置自由移动
                holder.layout.smoothExpand();
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });
        /*
         *编辑按钮事件监听
         */
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSwipeListener!=null) {
                    onSwipeListener.onEditClick(position);
                }
            }
        });
        /*
         *删除按钮事件监听
         */
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSwipeListener!=null) {
                    onSwipeListener.onDeleteClick(position);
                }
            }
        });

        // Each bind installs a new expand listener on the holder, replacing the one from the row
        // it showed before. This makes the arrow follow this row's menu: the close arrow when
        // open, the open arrow when shut.
        holder.layout.setOnExpandListener(new SwipeMenuLayout.OnExpandListener() {
            @Override
            public void onExpand(boolean isExpand) {
                if(isExpand){
                    holder.tipHide.setImageResource(R.drawable.ic_right_close);
                }else {
                    holder.tipHide.setImageResource(R.drawable.ic_left_open);
                }
            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return datas==null?0:datas.size();
    }

    @Override
    public void onItemDissmiss(int position) {

    }

    @Override
    public void onItemMove(int from, int to) {

    }



    /**
     * Caches the row's child views so binding does not search the layout again; the item view
     * itself serves as the swipe layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView screenName;
        ConstraintLayout content;
        Button edit;
        Button delete;
        TextView otherInfo;
        ImageView status;
        ImageView screenLogo;
        ImageView tipHide;
        SwipeMenuLayout layout;
        public ViewHolder(View itemView) {
            super(itemView);
            screenName = (TextView)itemView.findViewById(R.id.tv_name_screenMain);
            edit = (Button) itemView.findViewById(R.id.btn_edit_screenMain);
            delete = (Button)itemView.findViewById(R.id.btn_delete_screenMain);
            content = (ConstraintLayout)itemView.findViewById(R.id.cl_content_screenItem);

            otherInfo = (TextView)itemView.findViewById(R.id.tv_otherInfo_screenMain);
            status = (ImageView)itemView.findViewById(R.id.iv_screenStatus_screenMain);
            screenLogo = (ImageView)itemView.findViewById(R.id.iv_screenLogo_screenMain);

            layout = (SwipeMenuLayout)itemView;
            tipHide = (ImageView)itemView.findViewById(R.id.iv_tip_screenMain);
        }
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnScreenItemClickListener {
        void onScreenItemClick(int position);
    }

    /**
     * Receives the adapter position of the row whose edit or delete button was pressed in the
     * swipe menu.
     */
    public interface OnSwipeListener{
        void onDeleteClick(int position);
        void onEditClick(int position);
    }



}
