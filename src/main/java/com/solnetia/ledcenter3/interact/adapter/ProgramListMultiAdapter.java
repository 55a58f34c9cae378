/*
 * Binds the program list of a screen: each row shows the program name and one icon per item node.
 * The same row can also serve as a swipe menu or as a swap row. The click listeners are fixed once
 * per holder in onCreateViewHolder and read the holder's adapter position when clicked. Window
 * icons are rebuilt on each bind and capture their window index. The swapMode flag, switched by
 * transferToSwapMode, decides during binding whether swiping is allowed and which up/down buttons
 * show.
 */
package com.solnetia.ledcenter3.interact.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.view.SwipeMenuLayout;

import java.util.List;

/**
 * The programs of a screen, one row each: the name and one icon per window (the type of its first
 * item). A tap on the row opens window 0, a tap on an icon opens that window. Swiping a row left
 * shows rename, copy and delete. In swap mode the swipe is off and each row shows up and down
 * buttons instead (no up on the first row, no down on the last). Positions reported to the
 * listeners are the current adapter positions.
 */
public class ProgramListMultiAdapter extends RecyclerView.Adapter<ProgramListMultiAdapter.ViewHolder> {

    /**
     * Icon edge in dp; at density 2 this is 60 px with a 10 px padding on each side.
     */
    private static final int WINDOW_ICON_SIZE_DP = 30;

    /**
     * The caller's list is kept, not copied, so the caller changes it and then calls the matching
     * notify method.
     */
    private final List<ProgramEntity> datas;
    private OnProgramItemClickListener clickListener;
    private OnSwipeListener onSwipeListener;
    private OnSwapButtonClickListener onSwapButtonClickListener;
    private boolean swapMode = false;

    public ProgramListMultiAdapter(List<ProgramEntity> datas) {
        this.datas = datas;
    }

    public void setClickListener(OnProgramItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setOnSwapButtonClickListener(OnSwapButtonClickListener onSwapButtonClickListener) {
        this.onSwapButtonClickListener = onSwapButtonClickListener;
    }

    /**
     * Switches swap mode on, or off again when it is on.
     */
    public void transferToSwapMode() {
        swapMode = !swapMode;
        // Every visible row is re-bound, so the swipe lock and the button visibility follow the
        // new mode at once.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program_list_multi, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a row moved by a swap reports its current
                // index; it is NO_POSITION while the row is being removed.
                int position = holder.getAdapterPosition();
                if (clickListener != null && position != RecyclerView.NO_POSITION) {
                    clickListener.onProgramItemClick(position, 0);
                }
            }
        });
        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The rename, copy and delete entries close the menu before calling the listener;
                // up and down only call theirs.
                switch (v.getId()) {
                    // A chosen menu entry closes the menu again.
                    case R.id.tv_rename_programMulti:
                        holder.layout.smoothClose();
                        if (onSwipeListener != null) onSwipeListener.onRenameClick(position);
                        break;
                    case R.id.tv_copy_programMulti:
                        holder.layout.smoothClose();
                        if (onSwipeListener != null) onSwipeListener.onCopyClick(position);
                        break;
                    case R.id.tv_delete_programMulti:
                        holder.layout.smoothClose();
                        if (onSwipeListener != null) onSwipeListener.onDeleteClick(position);
                        break;
                    case R.id.iv_up_programMulti:
                        if (onSwapButtonClickListener != null) onSwapButtonClickListener.onSwapUpClick(position);
                        break;
                    case R.id.iv_down_programMulti:
                        if (onSwapButtonClickListener != null) onSwapButtonClickListener.onSwapDownClick(position);
                        break;
                }
            }
        };
        holder.rename.setOnClickListener(menuClick);
        holder.copy.setOnClickListener(menuClick);
        holder.delete.setOnClickListener(menuClick);
        holder.up.setOnClickListener(menuClick);
        holder.down.setOnClickListener(menuClick);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ProgramEntity entity = datas.get(position);
        holder.name.setText(entity.getProgramName());

        // Holders are recycled, so icons from the program bound before must go first.
        holder.windows.removeAllViews();
        List<ItemNode> itemNodes = entity.getItemNodes();
        if (itemNodes != null) {
            // The dp size is converted to pixels once per bind and used for both width and height.
            int size = (int) (WINDOW_ICON_SIZE_DP * holder.windows.getResources().getDisplayMetrics().density);
            for (int i = 0; i < itemNodes.size(); i++) {
                // Each icon captures its own window index, while the row index is read when the
                // icon is clicked.
                final int windowPosition = i;
                ImageView icon = new ImageView(holder.windows.getContext());
                icon.setImageResource(getIcon(itemNodes.get(i)));
                icon.setPadding(size / 6, size / 6, size / 6, size / 6);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (clickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                            clickListener.onProgramItemClick(adapterPosition, windowPosition);
                        }
                    }
                });
                holder.windows.addView(icon, new LinearLayout.LayoutParams(size, size));
            }
        }

        // Swap mode closes an open menu and stops swiping.
        holder.layout.setUnMoved(swapMode);
        if (swapMode) {
            holder.layout.smoothClose();
        }
        // With three rows in swap mode, row 0 shows only down, row 2 only up, and row 1 both.
        // INVISIBLE keeps each button's space so the two stay aligned.
        holder.up.setVisibility(swapMode && position > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.down.setVisibility(swapMode && position < datas.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        holder.swapButtons.setVisibility(swapMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Same icons as ItemWindowsAdapter, plus video.
     */
    private int getIcon(ItemNode itemNode) {
        // An item with no type gets the text icon, the same as the default case.
        if (itemNode.getItemType() == null) {
            return R.drawable.ic_text;
        }
        switch (itemNode.getItemType()) {
            case Clock:
                return R.drawable.ic_clock;
            case ColorfulTxt:
            case DexColorfulTxt:
                return R.drawable.ic_colorful;
            case Picture:
                // An extraMark of 1 selects ic_none instead of the picture icon.
                return itemNode.getExtraMark() == 1 ? R.drawable.ic_none : R.drawable.ic_picture;
            case Temp:
                // A tempOrHumi of 1 shows humidity; any other value shows temperature.
                return itemNode.getTempOrHumi() == 1 ? R.drawable.ic_humidity : R.drawable.ic_temperature;
            case Video:
                return R.drawable.ic_video;
            default:
                return R.drawable.ic_text;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout layout;
        View content;
        TextView name;
        LinearLayout windows;
        View swapButtons;
        View up;
        View down;
        View rename;
        View copy;
        View delete;

        ViewHolder(View itemView) {
            super(itemView);
            // The root of item_program_list_multi must be a SwipeMenuLayout, or this cast fails.
            layout = (SwipeMenuLayout) itemView;
            content = itemView.findViewById(R.id.ll_content_programMulti);
            name = itemView.findViewById(R.id.tv_name_programMulti);
            windows = itemView.findViewById(R.id.ll_windows_programMulti);
            swapButtons = itemView.findViewById(R.id.ll_swap_programMulti);
            up = itemView.findViewById(R.id.iv_up_programMulti);
            down = itemView.findViewById(R.id.iv_down_programMulti);
            rename = itemView.findViewById(R.id.tv_rename_programMulti);
            copy = itemView.findViewById(R.id.tv_copy_programMulti);
            delete = itemView.findViewById(R.id.tv_delete_programMulti);
        }
    }

    public interface OnProgramItemClickListener {
        /**
         * windowPosition is 0 when the row itself is tapped, otherwise the index of the tapped
         * window icon.
         */
        void onProgramItemClick(int position, int windowPosition);
    }

    public interface OnSwipeListener {
        void onRenameClick(int position);

        void onCopyClick(int position);

        void onDeleteClick(int position);
    }

    public interface OnSwapButtonClickListener {
        void onSwapUpClick(int position);

        void onSwapDownClick(int position);
    }
}
