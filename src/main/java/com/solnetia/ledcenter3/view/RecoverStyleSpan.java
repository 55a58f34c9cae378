/*
 * A StyleSpan that also turns on fake bold in the paint before applying its own style, both when
 * drawing and when measuring, so measured widths match the drawn bold text.
 */
package com.solnetia.ledcenter3.view;

import android.text.TextPaint;
import android.text.style.StyleSpan;

public class RecoverStyleSpan extends StyleSpan {
    public RecoverStyleSpan(int style) {
        super(style);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setFakeBoldText(true);
        super.updateDrawState(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setFakeBoldText(true);
        super.updateMeasureState(paint);
    }
}
