package com.solnetia.ledcenter3.interact.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Programs to pick for sending: one CheckedTextView row each, with the program name, checked when
 * the entity is selected. The caller toggles the row and the entity on a click.
 */
public class ProgramSelectMultiAdapter extends BaseAdapter {
    private final List<ProgramEntity> programs;

    public ProgramSelectMultiAdapter(List<ProgramEntity> programs) {
        this.programs = programs;
    }

    @Override
    public int getCount() {
        return programs == null ? 0 : programs.size();
    }

    @Override
    public ProgramEntity getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        ProgramEntity entity = programs.get(position);
        row.setText(entity.getProgramName());
        row.setChecked(entity.isSelected());
        return row;
    }
}
