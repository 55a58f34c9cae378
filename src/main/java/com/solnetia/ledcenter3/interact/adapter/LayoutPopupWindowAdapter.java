/*
 * Fills a popup list with layout preview images. The names come from the string array layoutNames,
 * and each name is a file under the asset folder pics/layout. The file is opened and decoded into
 * a Drawable each time a row is bound. Rows are fixed at 40 dp tall with 8 dp padding above and
 * below, set when the holder is created.
 */
package com.solnetia.ledcenter3.interact.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.utils.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 分区窗口布局的adapter
 */

public class LayoutPopupWindowAdapter extends BaseAdapter {

    private List<String> items;
    private AssetManager assetManager;

    public LayoutPopupWindowAdapter(Context context) {
        // The entries are appended to the asset path unchanged, so they must match file names
        // exactly, extension included.
        items = Arrays.asList(context.getResources().getStringArray(R.array.layoutNames));

        assetManager = context.getAssets();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_windows, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        String item = items.get(position);
        InputStream is = null;
        // On IOException the exception is only printed, and the row's image is left as it was.
        try {
            is = assetManager.open("pics/layout/" + item);
            // Nothing is cached, so every bind of a row decodes the file again.
            Drawable drawable = Drawable.createFromStream(is, null);
            holder.itemName.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not decoding succeeded; is stays null if
            // open itself threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return convertView;
    }

    static class ViewHolder {

        private ImageView itemName;

        public ViewHolder(View view) {
            // Replaces the row's layout params with full width and a height of 40 dp; the padding
            // keeps the image off the top and bottom edges.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BitmapUtil.dp2px(view.getContext(), 40));
            view.setPadding(0, BitmapUtil.dp2px(view.getContext(), 8), 0, BitmapUtil.dp2px(view.getContext(), 8));
            view.setLayoutParams(params);
            itemName = (ImageView) view.findViewById(R.id.iv_layout_itemLayoutWindow);
        }
    }
}
