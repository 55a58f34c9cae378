/*
 * Backs a popup list of program item types taken from the string array ProgramTypesEx, showing
 * each name with an icon on its left. The icon is chosen only by row position, not by the text.
 * The cases in getView must therefore follow the order of entries in that array.
 */
package com.solnetia.ledcenter3.interact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;

import java.util.Arrays;
import java.util.List;

public class ItemPopupWindowAdapter extends BaseAdapter {

    private List<String> items;

    public ItemPopupWindowAdapter(Context context){
        // Arrays.asList wraps the array, so the list has a fixed size.
        String[] arr = context.getResources().getStringArray(R.array.ProgramTypesEx);
        items = Arrays.asList(arr);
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item_wrap, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else
            holder = (ViewHolder) convertView.getTag();

        String item = items.get(position);

        holder.itemName.setText(item);

        // This default icon is used for position 1 and for any position beyond 6, since neither
        // has a case below.
        int img = R.drawable.ic_text;

        // Icon chosen by the position of the item type in the list
        switch (position) {
            case 0:
                img = R.drawable.ic_colorful;
                break;
            case 2:
                img = R.drawable.ic_clock;
                break;
            case 3:
                img = R.drawable.ic_picture;
                break;
            case 4:
                img = R.drawable.ic_temperature;
                break;
            case 5:
                img = R.drawable.ic_humidity;
                break;
            case 6:
                img = R.drawable.ic_video;
                break;

        }

        // Places the icon on the left; passing 0 for the other sides leaves them without a
        // drawable.
        holder.itemName.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);

        return convertView;
    }

    static class ViewHolder {

        private TextView itemName;

        public ViewHolder(View view) {
            // The child is looked up once, when the row is inflated.
            itemName = (TextView) view.findViewById(R.id.tv_itemName_listItemWrap);
        }
    }
}
