/*
 * IPv4 entry built from four EditText fields, one per octet. Each field's watcher rejects a value
 * over 255 with a toast and rewrites the focused field to "255". The first three fields also move
 * focus to the next field once three digits are typed; the last field only clamps. Focus listeners
 * record which field is current, which the clamping depends on. getInputIP joins the four fields
 * with dots and reads empty ones as "0".
 */
package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.utils.ToastUtils;

public class IPInputEditText extends FrameLayout {
    private EditText et1;
    private EditText et2;
    private EditText et3;
    private EditText et4;

    /**
     * Set by the focus listeners; the watchers write the clamped value into this field, not
     * necessarily the one whose watcher fired.
     */
    private EditText currentFocused;
    /**
     * Position 1 to 4 of the field that last gained focus.
     */
    private int index;

    public IPInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.input_ip, this);
        et1 = findViewById(R.id.et_input_ip_1);
        et2 = findViewById(R.id.et_input_ip_2);
        et3 = findViewById(R.id.et_input_ip_3);
        et4 = findViewById(R.id.et_input_ip_4);

        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Logs every change to the first field under the tag "TextWatcher".
                Log.e("TextWatcher", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // Integer.parseInt throws on non-digit text, so the field must only take digits.
                // For "300", the toast shows and setText("255") re-enters this watcher; that pass
                // sees "255", passes the range check and, at three chars, moves focus to et2. Text
                // such as "25" stays put until a third digit arrives.
                if (!s.isEmpty()&&Integer.parseInt(s)>255){
                    ToastUtils.showToast(getContext(),"0-255");
                    currentFocused.setText("255");
                }else if (s.length() >= 3)
                    et2.requestFocus();
            }
        });

        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                if (!s.isEmpty()&&Integer.parseInt(s)>255){
                    ToastUtils.showToast(getContext(),"0-255");
                    currentFocused.setText("255");
                }else if (s.length() >= 3)
                    et3.requestFocus();
            }
        });

        et3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                if (!s.isEmpty()&&Integer.parseInt(s)>255){
                    ToastUtils.showToast(getContext(),"0-255");
                    currentFocused.setText("255");
                }else if (s.length() >= 3)
                    et4.requestFocus();
            }
        });

        et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // et4 has no next field, so three valid digits leave focus where it is.
                if (!s.isEmpty()&&Integer.parseInt(s)>255){
                    ToastUtils.showToast(getContext(),"0-255");
                    currentFocused.setText("255");
                }
            }
        });

        et1.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Each focus listener records its own field and position only on gaining
                    // focus; losing focus changes nothing.
                    currentFocused = (EditText) view;
                    index = 1;
                }
            }
        });

        et2.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    currentFocused = (EditText) view;
                    index = 2;
                }
            }
        });

        et3.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    currentFocused = (EditText) view;
                    index = 3;
                }
            }
        });

        et4.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    currentFocused = (EditText) view;
                    index = 4;
                }
            }
        });
    }

    public String getInputIP() {
        return getEditContent(et1) + "." + getEditContent(et2)
                + "." + getEditContent(et3) + "." + getEditContent(et4);
    }

    private String getEditContent(EditText editText) {
        if (editText.getEditableText().toString().isEmpty())
            return "0";
        return editText.getEditableText().toString();
    }
}
