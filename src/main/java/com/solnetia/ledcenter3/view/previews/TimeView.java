package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Analog clock face for the clock preview: 60 degree marks (longer every five minutes) and hour,
 * minute and second hands, each part shown only when enabled. The time is set once with setTime
 * and then advanced one second per setTimeTask call, which may come from a timer thread.
 */
public class TimeView extends View {
    private static final int SECONDS_PER_DAY = 24 * 3600;
    private static final int DEGREE_COLOR = 0xFFFFFFFF;
    private static final int HOUR_COLOR = 0xFFFF0000;
    private static final int MINUTE_COLOR = 0xFF00FF00;
    private static final int SECOND_COLOR = 0xFFFFFF00;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean enableClockHand = false;
    private boolean enableClockDegree = false;
    /**
     * Seconds since midnight; written by the timer thread, read when drawing.
     */
    private volatile int secondsOfDay = 0;

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setEnableClockHand(boolean enable) {
        enableClockHand = enable;
        invalidate();
    }

    public void setEnableClockDegree(boolean enable) {
        enableClockDegree = enable;
        invalidate();
    }

    public void setTime(int hour, int minute, int second) {
        secondsOfDay = ((hour * 3600 + minute * 60 + second) % SECONDS_PER_DAY + SECONDS_PER_DAY) % SECONDS_PER_DAY;
        invalidate();
    }

    /**
     * One tick of the preview timer: moves the time on by one second and redraws.
     */
    public void setTimeTask() {
        secondsOfDay = (secondsOfDay + 1) % SECONDS_PER_DAY;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!enableClockHand && !enableClockDegree) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - PreviewBounds.RECT_CORNER_WITH;
        if (radius <= 0) {
            return;
        }
        float stroke = Math.max(1f, radius / 40);
        if (enableClockDegree) {
            paint.setColor(DEGREE_COLOR);
            for (int i = 0; i < 60; i++) {
                boolean hourMark = i % 5 == 0;
                paint.setStrokeWidth(hourMark ? stroke * 2 : stroke);
                drawRadial(canvas, cx, cy, i * 6, radius * (hourMark ? 0.85f : 0.92f), radius);
            }
        }
        if (enableClockHand) {
            int time = secondsOfDay;
            int second = time % 60;
            int minute = time / 60 % 60;
            int hour = time / 3600 % 12;
            paint.setColor(HOUR_COLOR);
            paint.setStrokeWidth(stroke * 3);
            drawRadial(canvas, cx, cy, hour * 30 + minute * 0.5f, 0, radius * 0.5f);
            paint.setColor(MINUTE_COLOR);
            paint.setStrokeWidth(stroke * 2);
            drawRadial(canvas, cx, cy, minute * 6 + second * 0.1f, 0, radius * 0.7f);
            paint.setColor(SECOND_COLOR);
            paint.setStrokeWidth(stroke);
            drawRadial(canvas, cx, cy, second * 6, 0, radius * 0.8f);
        }
    }

    /**
     * A line along the direction at angle degrees clockwise from 12 o'clock, between the two
     * distances from the centre.
     */
    private void drawRadial(Canvas canvas, float cx, float cy, float angle, float from, float to) {
        double rad = Math.toRadians(angle);
        float sin = (float) Math.sin(rad);
        float cos = (float) Math.cos(rad);
        canvas.drawLine(cx + from * sin, cy - from * cos, cx + to * sin, cy - to * cos, paint);
    }
}
