/*
 * Title bar that inflates the header layout and configures a title and three buttons from the
 * HeaderView styleable. Each button's attribute is a keyword that sets an icon, plain text, or
 * null/empty, which hides the button. setListener then wires one click listener to the title and
 * to whichever buttons are visible at that moment.
 */
package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;

public class HeaderView extends FrameLayout {
    private TextView headTitle;
    private TextView leftBtn;
    private TextView rightBtn;
    private TextView rightBtn2;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.header, this);
        headTitle = findViewById(R.id.tv_title_header);
        leftBtn = findViewById(R.id.btn_left_header);
        rightBtn = findViewById(R.id.btn_right_header);
        rightBtn2 = findViewById(R.id.btn_right2_header);
        // Attribute indices follow the styleable's order: 3 is the title, 0 the left button, 2 the
        // right button, 1 the second right button.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HeaderView);
        String title = attributes.getString(3);
        String leftBtnText = attributes.getString(0);
        String rightBtnText = attributes.getString(2);
        String rightBtn2Text = attributes.getString(1);
        attributes.recycle();

        headTitle.setText(title);

        if (leftBtnText != null && !leftBtnText.isEmpty()) {
            // "back" and "add_screen" put an icon in the left button instead of text; any other
            // value is shown as text.
            if ("back".equals(leftBtnText)) {
                leftBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
            } else if ("add_screen".equals(leftBtnText)) {
                leftBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
            } else {
                leftBtn.setText(leftBtnText);
            }
        } else {
            // INVISIBLE rather than GONE, so the hidden button still takes up its space in the
            // layout.
            leftBtn.setVisibility(INVISIBLE);
        }

        if (rightBtnText != null && !rightBtnText.isEmpty()) {
            if ("app_set".equals(rightBtnText)) {
                // Only "app_set" gives the right button an icon; the second right button always
                // shows plain text.
                rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_setting, 0, 0, 0);
            } else {
                rightBtn.setText(rightBtnText);
            }
        } else rightBtn.setVisibility(INVISIBLE);

        if (rightBtn2Text != null && !rightBtn2Text.isEmpty())
            rightBtn2.setText(rightBtn2Text);
        else rightBtn2.setVisibility(View.INVISIBLE);
    }

    /**
     * Visibility is checked at call time, so a button hidden now gets no listener even if shown
     * later; the title always gets one.
     */
    public void setListener(OnClickListener listener) {
        if (leftBtn.getVisibility() == View.VISIBLE)
            leftBtn.setOnClickListener(listener);
        if (rightBtn.getVisibility() == View.VISIBLE)
            rightBtn.setOnClickListener(listener);
        if (rightBtn2.getVisibility() == View.VISIBLE)
            rightBtn2.setOnClickListener(listener);
        headTitle.setOnClickListener(listener);
    }

    /**
     * These setters change text only, so setting text on a hidden button leaves it hidden.
     */
    public void setLeftBtnText(String text) {
        leftBtn.setText(text);
    }

    public void setTitle(String text) {
        headTitle.setText(text);
    }

    public void setRightText(String text) {
        rightBtn.setText(text);
    }

}
