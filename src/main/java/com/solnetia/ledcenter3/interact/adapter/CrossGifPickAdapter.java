package com.solnetia.ledcenter3.interact.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.utils.BitmapUtil;

import java.util.List;

public class CrossGifPickAdapter extends RecyclerView.Adapter<CrossGifPickAdapter.ViewHolder> {

    private List<String> gifs;
    private int wh;
    private OnItemClickListener itemClickListener;

    public CrossGifPickAdapter(Context context, List<String> gifs){
        this.gifs = gifs;
        // The cell side is a quarter of the device width minus 8 dp. For example, a 1080 px screen
        // at density 3 gives 270 − 24 = 246 px.
        wh = MyApplication.deviceWidth/4 - BitmapUtil.dp2px(context, 8);
    }

    @NonNull
    @Override
    public CrossGifPickAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gif_list, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CrossGifPickAdapter.ViewHolder holder, final int position) {
        // Glide loads asynchronously into the holder's ImageView. Starting a new load into the
        // same view replaces the earlier request when a row is recycled.
        Glide.with(holder.itemView).load("file:///android_asset/pics/cross_gif/" + gifs.get(position)).into(holder.gifPick);

        // The listener is rebuilt on every bind because it captures the bound position. It reports
        // that index, not the file name.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null)
                    itemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return gifs != null?gifs.size():0;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView gifPick;

        /**
         * Reads the outer field wh, which is why this holder is an inner class rather than a
         * static one.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(wh, wh);
            params.bottomMargin = BitmapUtil.dp2px(itemView.getContext(), 8);
            itemView.setLayoutParams(params);

            gifPick = (ImageView) itemView.findViewById(R.id.iv_gifList);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }


    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
