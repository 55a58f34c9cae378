package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

/**
 * The editor laid over a text window of the preview. Text is shown scale times its LED size, and
 * the keyboard shows a Done action (reported through OnEditorActionListener) instead of Enter.
 */
public class EditTextIme extends AppCompatEditText {

    /**
     * LED size of text that has no size span, the item default.
     */
    private static final int DEFAULT_FONT_SIZE = 16;

    /**
     * @param scale view pixels per LED pixel
     */
    public EditTextIme(Context context, float scale) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DEFAULT_FONT_SIZE * scale);
        setTextColor(Color.RED);
        setBackgroundColor(Color.BLACK);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.TOP | Gravity.START);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A plain text class (no multi-line flag) makes the keyboard offer Done; the text still
        // wraps over several lines.
        setRawInputType(InputType.TYPE_CLASS_TEXT);
        setHorizontallyScrolling(false);
        setMaxLines(Integer.MAX_VALUE);
    }
}
