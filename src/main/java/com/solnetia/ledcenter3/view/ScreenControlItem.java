/*
 * A labelled row that inflates its layout into itself and takes its label from the first attribute
 * of the ControlItem styleable. A status text stays hidden by the layout until setStatus supplies
 * one.
 */
package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;

public class ScreenControlItem extends FrameLayout {
    private TextView label;
    private TextView status;

    public ScreenControlItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_control_screen, this);

        label = findViewById(R.id.tv_label_itemControl);
        status = findViewById(R.id.tv_status_itemControl);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ControlItem);
        String labelString = typedArray.getString(0);
        typedArray.recycle();

        label.setText(labelString);

    }

    public void setStatus(String newStatus) {
        // Visibility is set on every call, so once any status has been set the status view stays
        // shown.
        status.setVisibility(VISIBLE);
        status.setText(newStatus);
    }
}
