/*
 * Supplies a list widget with the border images stored in the asset folder pics/Border. The
 * constructor lists the file names once. Each row then shows the name without its extension and a
 * preview: tiled repeats the image across 150 pixels, and the result is passed to
 * BitmapUtil.stretch with factors 3 and 3. A holder is kept in each row view's tag, so recycled
 * rows skip the child lookups. getItemPosition maps a file name back to its row index.
 */
package com.solnetia.ledcenter3.interact.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.utils.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class BorderImageAdapter extends BaseAdapter {

    private AssetManager assetManager;
    private List<String> items;

    public BorderImageAdapter(Context context){
        assetManager = context.getAssets();
        try {
            // The names come back relative to pics/Border, so tiled must add the folder prefix
            // again when opening a file.
            String[] arr = assetManager.list("pics/Border");
            items = Arrays.asList(arr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    /**
     * This is a linear search. A value that matches no entry yields 0, the same result as a match
     * on the first row.
     */
    public int getItemPosition(String value) {
        int pos = 0;
        for(int i=0;i<items.size();i++){
            if (value.equals(items.get(i))) {
                pos = i;
                break;
            }
        }
        return pos;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BorderImageAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_border, null, false);
            holder = new BorderImageAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (BorderImageAdapter.ViewHolder) convertView.getTag();

        String item = items.get(position);

        // Cuts the name at its last dot, so "wave.png" is shown as "wave".
        holder.name.setText(item.substring(0, item.lastIndexOf(".")));

        Bitmap bitmap = tiled(item, 150);

        holder.image.setImageBitmap(BitmapUtil.stretch(bitmap, 3, 3));

        return convertView;
    }

    static class ViewHolder {

        private ImageView image;
        private TextView name;

        /**
         * Looks up the two child views once, when the row is inflated; later binds reuse them
         * through the tag.
         */
        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.iv_img_border);
            name = (TextView) view.findViewById(R.id.tv_name_border);

        }
    }

    // Repeats the border image horizontally until it fills the given width
    private Bitmap tiled(String item, int width) {

        Bitmap origin = null;
        try (InputStream in = assetManager.open("pics/Border/" + item)) {
            origin = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int bw = origin.getWidth();

        // The result keeps the source height and only widens it. ARGB_8888 keeps any transparency
        // in the border image.
        Bitmap result = Bitmap.createBitmap(width,origin.getHeight(), Bitmap.Config.ARGB_8888);

        // count is the number of whole copies that fit. The loop draws one extra copy to fill the
        // remainder, and the canvas clips it at the right edge. For example, width 150 with a
        // 40-pixel image gives count 3, so copies land at x 0, 40, 80 and 120, and the last one is
        // cut to 30 pixels.
        int count = width / bw;

        Canvas canvas = new Canvas(result);

        for(int i=0;i<count+1;i++){
            canvas.drawBitmap(origin, i * bw, 0, null);
        }

        return result;

    }

}
