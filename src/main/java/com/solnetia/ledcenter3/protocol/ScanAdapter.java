/*
 * Feeds a single-choice list view with the scan presets, one row per ScanItem showing its name.
 */
package com.solnetia.ledcenter3.protocol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the scan presets of the quick-setting dialog as single-choice rows showing their titles.
 */
public class ScanAdapter extends BaseAdapter {
    private Context context;
    private List<ScanItem> list;

    public ScanAdapter(Context context, List<ScanItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused with only its text reset. A new row uses the platform
        // single-choice layout, whose text view has the id text1 looked up below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(list.get(position).getStrName());
        return convertView;
    }
}
