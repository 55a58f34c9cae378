/*
 * Paint of one color using DST_ATOP: existing pixels survive only under the drawn shape, which
 * fills where they were transparent.
 */
package com.solnetia.ledcenter3.view.previews;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class CustomPaint extends Paint {
    public CustomPaint(int color) {
        super();
        setColor(color);
        PorterDuffXfermode mode = new PorterDuffXfermode(
                PorterDuff.Mode.DST_ATOP);
        this.setXfermode(mode);
    }
}
