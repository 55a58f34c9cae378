/*
 * Adapts a list of reply strings for a ListView, splitting each one at ";" into the two lines of
 * the platform's two-line row.
 */
package com.solnetia.ledcenter3.interact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Replies to the one-shot Wi-Fi configuration. Each entry is "<hex mac>;<ip>" and shows as two
 * lines, the MAC above the IP address.
 */
public class ResultAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> results;

    public ResultAdapter(Context context, List<String> results) {
        this.inflater = LayoutInflater.from(context);
        this.results = results;
    }

    @Override
    public int getCount() {
        // The caller's list is used as is, so changes show after the caller notifies.
        return results.size();
    }

    @Override
    public String getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // "abc;def" shows "abc" over "def". "abc" or "abc;" gives an empty second line, since
        // split drops trailing empty parts. Any parts after the second are not shown.
        String[] parts = results.get(position).split(";");
        ((TextView) row.findViewById(android.R.id.text1)).setText(parts[0]);
        ((TextView) row.findViewById(android.R.id.text2)).setText(parts.length > 1 ? parts[1] : "");
        return row;
    }
}
