package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.solnetia.ledcenter3.R;

/**
 * Horizontal progress bar that draws its filled share and a text in its middle: "n%" for a plain
 * progress, or a status text such as "send failed". The text is also the content description.
 */
public class CBProgressBar extends View {
    private static final int MAX = 100;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;
    private int progress = 0;
    private String text = "0%";

    public CBProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        trackPaint.setColor(0xFFE0E0E0);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.main_color_dark));
        textPaint.setColor(0xFF212121);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        setContentDescription(text);
    }

    /**
     * Sets the progress in percent (clamped to 0..100) and shows it as "n%".
     */
    public void setProgress(int percent) {
        setProgress(percent, Math.max(0, Math.min(MAX, percent)) + "%");
    }

    /**
     * Shows text in place of the percentage. A negative value keeps the current fill, so a
     * status (connect fail, send failed, send succeed) can be shown over the last progress.
     */
    public void setProgress(int percent, String text) {
        if (percent >= 0) {
            progress = Math.min(MAX, percent);
        }
        this.text = text == null ? "" : text;
        setContentDescription(this.text);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int wanted = (int) Math.ceil(fm.descent - fm.ascent) + (int) (4 * radius)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (progress > 0) {
            rect.set(left, top, left + (right - left) * progress / MAX, bottom);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, (left + right) / 2, baseline, textPaint);
    }
}
