/*
 * A labelled row holding a spinner whose entries come from a string array resource given to
 * setSpinnerData. setSpinnerSelection records the position it applies, so the selection listener
 * can tell a user's pick from that programmatic one and restore full opacity when they differ.
 */
package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;

import java.util.Arrays;
import java.util.List;

public class ScreenParamItemView extends FrameLayout {
    private TextView label;
    private Spinner selectParam;
    List<String> datas;
    /**
     * Position last applied through setSpinnerSelection; starts at 0 before any call.
     */
    private int lastSelectIndex;

    public ScreenParamItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.screen_param_item, this);

        label = findViewById(R.id.tv_label_screenParam_item);
        selectParam = findViewById(R.id.spinner_screenParam_item);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScreenParamItemView);
        String labelString = typedArray.getString(0);
        typedArray.getResourceId(1, 0);
        typedArray.recycle();

        label.setText(labelString);

        //选中项与上次设置的不同时恢复不透明
        selectParam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A pick different from the recorded position brings the spinner back to full
                // opacity; this class itself never lowers it.
                if (lastSelectIndex != position)
                    selectParam.setAlpha(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setItemEnable(boolean enable) {
        label.setEnabled(enable);
        selectParam.setEnabled(enable);
    }

    /**
     * Replaces the list and adapter; lastSelectIndex keeps its previous value.
     */
    public void setSpinnerData(int res){
        datas = Arrays.asList(getResources().getStringArray(res));
        selectParam.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item_wrap, datas));
    }

    /**
     * Calls before data is set or with positions out of range are ignored, e.g. with 3 entries
     * position 3 is dropped and lastSelectIndex is unchanged.
     */
    public void setSpinnerSelection(int position){
        if(datas!=null&&position>=0&&position<datas.size()){
            lastSelectIndex = position;
            selectParam.setSelection(position);
        }
    }

    public int getSpinnerSelection(){
        return selectParam.getSelectedItemPosition();
    }

    public String getSpinnerSelectionValue(){
        // The cast holds because the adapter is built from a list of Strings.
        return (String) selectParam.getSelectedItem();
    }
}
