package com.solnetia.ledcenter3.view.previews;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a window preview's outline and its resize handles. It reads the handle array of the view
 * that owns it (rows 0 top-left and 3 bottom-right, in view pixels), so it follows every resize
 * made in place. Outline and handles stay inside a band of RECT_CORNER_WITH pixels along the
 * edges; content drawn inset by that much is not covered.
 */
public class PreviewBounds {
    /**
     * Width in pixels of the band along the edges that the outline and handles are drawn in.
     */
    public static final float RECT_CORNER_WITH = 6f;
    private static final float BOUNDS_LINE_WIDTH = 2f;
    private static final int TOUCH_LINE_COLOR = 0xFFFFFF00;

    private final float[][] positions;
    private final Paint boundsPaint = new Paint();
    private final Paint touchPaint = new Paint();

    public PreviewBounds(float[][] positions) {
        this.positions = positions;
        boundsPaint.setStyle(Paint.Style.STROKE);
        boundsPaint.setStrokeWidth(BOUNDS_LINE_WIDTH);
        touchPaint.setStyle(Paint.Style.STROKE);
        touchPaint.setStrokeWidth(RECT_CORNER_WITH);
        touchPaint.setColor(TOUCH_LINE_COLOR);
    }

    /**
     * The window outline in the given colour (yellow for the selected window, white otherwise).
     */
    public void drawBounds(Canvas canvas, int color) {
        boundsPaint.setColor(color);
        float half = BOUNDS_LINE_WIDTH / 2;
        canvas.drawRect(left() + half, top() + half, right() - half, bottom() - half, boundsPaint);
    }

    /**
     * The eight handles: an L at each corner and a short bar at the middle of each edge.
     */
    public void drawTouchLine(Canvas canvas) {
        float inset = RECT_CORNER_WITH / 2;
        float l = left() + inset;
        float t = top() + inset;
        float r = right() - inset;
        float b = bottom() - inset;
        // Handle length: four band widths, but never more than a third of a side.
        float lenX = Math.min(RECT_CORNER_WITH * 4, (r - l) / 3);
        float lenY = Math.min(RECT_CORNER_WITH * 4, (b - t) / 3);
        float midX = (l + r) / 2;
        float midY = (t + b) / 2;
        float[] lines = {
                // corners: horizontal then vertical arm
                l - inset, t, l + lenX, t, l, t, l, t + lenY,
                r + inset, t, r - lenX, t, r, t, r, t + lenY,
                l - inset, b, l + lenX, b, l, b, l, b - lenY,
                r + inset, b, r - lenX, b, r, b, r, b - lenY,
                // edge middles: top, bottom, left, right
                midX - lenX / 2, t, midX + lenX / 2, t,
                midX - lenX / 2, b, midX + lenX / 2, b,
                l, midY - lenY / 2, l, midY + lenY / 2,
                r, midY - lenY / 2, r, midY + lenY / 2,
        };
        canvas.drawLines(lines, touchPaint);
    }

    private float left() {
        return positions[0][0];
    }

    private float top() {
        return positions[0][1];
    }

    private float right() {
        return positions[3][0];
    }

    private float bottom() {
        return positions[3][1];
    }
}
