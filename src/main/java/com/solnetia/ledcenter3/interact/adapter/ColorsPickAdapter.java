/*
 * Shows a list of colour values as small swatches in a RecyclerView and reports taps to one
 * optional listener. Each bound row paints its background with the colour at its position and
 * stores the same Integer in the row view's tag. The listener receives only the clicked View, so
 * it reads the colour back with getTag. Rows are fixed at 30 by 30 dp with an 8 dp bottom margin
 * when the holder is created.
 */
package com.solnetia.ledcenter3.interact.adapter;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.utils.BitmapUtil;

import java.util.List;

public class ColorsPickAdapter extends RecyclerView.Adapter<ColorsPickAdapter.ViewHolder> {

    private List<Integer> colors;

    public ColorsPickAdapter(List<Integer> list){
        colors = list;
    }

    @NonNull
    @Override
    public ColorsPickAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colors_pick, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorsPickAdapter.ViewHolder holder, int position) {
        holder.colorPick.setBackgroundColor(colors.get(position));
        // The tag is how the listener learns which colour was picked, so it is set on every bind
        // to stay correct for recycled rows.
        holder.itemView.setTag(colors.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return colors != null?colors.size():0;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView colorPick;

        public ViewHolder(final View itemView) {
            super(itemView);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(BitmapUtil.dp2px(itemView.getContext(), 30), BitmapUtil.dp2px(itemView.getContext(), 30));
            params.bottomMargin = BitmapUtil.dp2px(itemView.getContext(), 8);
            itemView.setLayoutParams(params);
            colorPick = (TextView) itemView.findViewById(R.id.tv_colors_pick);

            // The click handler is attached once per holder and reads the listener field only at
            // click time. This means a listener set after rows exist still receives taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null)
                        itemClickListener.onItemClick(v);
                }
            });

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }
    /**
     * Optional; when it is null, taps are ignored.
     */
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
