/*
 * Compound row that inflates item_brightness_set and shows a caption beside a value text. The
 * caption is read from the BrightnessSetItem styleable at layout time; callers update the value
 * through setValue.
 */
package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;

public class BrightnessSetItem extends FrameLayout {

    private TextView headText;
    private TextView value;

    public BrightnessSetItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_brightness_set, this);
        headText=findViewById(R.id.tv_time_bSet);
        value=findViewById(R.id.tv_value_bSet);

        // Index 0 is the styleable's first attribute. The array is recycled only after the string
        // has been read out.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.BrightnessSetItem);
        String text=typedArray.getString(0);
        typedArray.recycle();
        headText.setText(text);
    }


    public void setValue(String value){
        this.value.setText(value);
    }
}
