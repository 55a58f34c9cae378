/*
 * A labelled settings row that, from its XML attributes, shows a text field, a drop-down spinner
 * or neither, plus an optional search button and divider. The constructor picks the mode. The
 * set...SpinnerEnable methods can later switch a row to a spinner filled from a fixed string
 * array, keeping that list in datas. The selection helpers then map strings or positions onto that
 * list, so they rely on a spinner set-up having run first.
 */
package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solnetia.ledcenter3.R;

import java.util.Arrays;
import java.util.List;

public class ScreenItemView extends FrameLayout {
    private TextView label;
    private EditText param;
    private Spinner selectParam;
    private ImageButton search;
    /**
     * List behind the current spinner adapter, used by the lookup methods below; it stays null in
     * edit mode until a spinner set-up method runs.
     */
    List<String> datas;

    static final int TYPE_NONE = 0;
    static final int TYPE_EDIT = 1;
    static final int TYPE_SPINNER = 2;


    public ScreenItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.simple_screen_item, this);

        label = findViewById(R.id.tv_label_screen_item);
        param = findViewById(R.id.et_param_screen_item);
        selectParam = findViewById(R.id.spinner_param_screen_item);
        search = findViewById(R.id.ib_search_screen_item);
        TextView lineView = findViewById(R.id.line_screen_item);


        // Attributes are read by index into the ScreenItemView styleable, and the array is
        // recycled once all values are copied out.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScreenItemView);
        String labelString = typedArray.getString(3);
        String paramString = typedArray.getString(4);

        // Without a type attribute the row behaves as a text field.
        int type = typedArray.getInt(6, TYPE_EDIT);
        // In spinner mode this must name a string array, since it is passed straight to
        // getStringArray.
        int spinnerResId = typedArray.getResourceId(8, 0);

        boolean focusable = typedArray.getBoolean(5, true);
        boolean showLineValue = typedArray.getBoolean(1, true);
        boolean showBg = typedArray.getBoolean(0, true);
        boolean isNumberEdit = typedArray.getBoolean(2, true);
        boolean showSearchButton = typedArray.getBoolean(7, false);
        typedArray.recycle();

        label.setText(labelString);

        //设置分割线可见度
        lineView.setVisibility(showLineValue ? VISIBLE : INVISIBLE);

        if (showBg) {
            setBackgroundColor(getResources().getColor(R.color.white));
        }
        if (showSearchButton) {
            search.setVisibility(VISIBLE);
        }
        // Each branch hides the control it does not use; the edit branch alone applies the
        // focusable flag, and number input is the default unless the attribute turns it off.
        if (type == TYPE_EDIT) {
            param.setText(paramString);
            if (isNumberEdit) {
                param.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            selectParam.setVisibility(GONE);
            setEditFocusable(focusable);
        } else if (type == TYPE_SPINNER) {
            param.setVisibility(GONE);
            datas = Arrays.asList(getResources().getStringArray(spinnerResId));
            // Unlike the set...SpinnerEnable methods, this adapter gets no separate drop-down
            // layout.
            selectParam.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, datas));
        } else {
            selectParam.setVisibility(GONE);
            param.setVisibility(GONE);
        }
    }

    public String getParam() {
        return param.getText().toString();
    }

    public void setParam(String s) {
        param.setText(s);
    }

    public void setSearchClick(OnClickListener listener) {
        search.setOnClickListener(listener);
    }

    /**
     * A non-focusable field is dimmed to 60% opacity so it reads as read-only; passing true
     * restores full opacity.
     */
    public void setEditFocusable(boolean f) {
        param.setFocusable(f);
        param.setFocusableInTouchMode(f);
        param.setAlpha(f ? 1f : 0.6f);
    }

    /**
     * Switches the row to a spinner of screen models, replacing datas and the adapter; the same
     * pattern repeats for size, special set and font lists below.
     */
    public void setModelSpinnerEnable() {
        param.setVisibility(GONE);
        selectParam.setVisibility(VISIBLE);
        datas = Arrays.asList(getResources().getStringArray(R.array.screenModel));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, datas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectParam.setAdapter(adapter);
    }

    /**
     * Only acts while the spinner is shown and the value is in the list, selecting it with
     * animation; unknown values leave the selection unchanged.
     */
    public void setModelSpinnerSelectedItem(String s) {
        if (selectParam.getVisibility() == VISIBLE) {
            int index = datas.indexOf(s);
            if (index != -1) {
                selectParam.setSelection(index, true);
            }
        }
    }

    public void setSizeSpinnerEnable() {
        param.setVisibility(GONE);
        selectParam.setVisibility(VISIBLE);
        datas = Arrays.asList(getResources().getStringArray(R.array.crossScreenSize));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, datas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectParam.setAdapter(adapter);
    }

    /**
     * Looks the value up in the current list and selects its index.
     */
    public void setSizeSpinnerSelectedItem(String s) {
        int index = datas.indexOf(s);
        if (index >= datas.size()) index = datas.size() - 1;
        selectParam.setSelection(index);
    }

    /**
     * Positions past the end select the last entry, e.g. with 5 entries a pos of 7 becomes 4.
     */
    public void setSizeSpinnerSelectedItem(int pos) {
        if (pos >= datas.size()) pos = datas.size() - 1;
        selectParam.setSelection(pos);
    }

    public void setSpecialSetSpinnerEnable() {
        param.setVisibility(GONE);
        selectParam.setVisibility(VISIBLE);
        datas = Arrays.asList(getResources().getStringArray(R.array.specialSet));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, datas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectParam.setAdapter(adapter);
    }

    public void setFontLibSpinnerEnable() {
        param.setVisibility(GONE);
        selectParam.setVisibility(VISIBLE);
        datas = Arrays.asList(getResources().getStringArray(R.array.fontlibs));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, datas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectParam.setAdapter(adapter);
    }

    public void setSpinnerSelectedItem(int position) {
        selectParam.setSelection(position);
    }

    /**
     * Needs a spinner set-up with a selected entry, since toString is called on the selection.
     */
    public String getSpinnerParam() {
        return selectParam.getSelectedItem().toString();
    }

    public int getSpinnerPosition() {
        return selectParam.getSelectedItemPosition();
    }

    public void setSpinnerParam(String s) {
        selectParam.setSelection(datas.indexOf(s));
    }

    /**
     * Installs a listener that shows a long toast whenever the entry at position 2, the third one,
     * is picked.
     */
    public void selected(){
        selectParam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 2)
                    Toast.makeText(getContext(), R.string.show_area_set, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
