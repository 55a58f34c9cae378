/*
 * A TypefaceSpan that looks up its family name as a font resource of the app and sets it on the
 * paint for both drawing and measuring, so measured widths match the drawn text.
 */
package com.solnetia.ledcenter3.view

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.text.TextPaint
import android.text.style.TypefaceSpan

import com.solnetia.ledcenter3.utils.StringUtil

class TypefaceSpanCustom(family: String?, private val context: Context?) : TypefaceSpan(family){
    override fun updateDrawState(ds: TextPaint) {
        apply(ds, family)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint, family)
    }

    private fun apply(paint: Paint, family: String?) {
        val oldStyle: Int
        val oldTypeface = paint.typeface
        oldStyle = oldTypeface?.style ?: 0

        val typeface:Typeface?

        if(context != null && family != null && family != "default" && family != "默认" && !StringUtil.isNumeric(family)){
            var resId = context.resources.getIdentifier(family, "font", context.packageName)
            typeface = if (resId == 0) {
                Typeface.DEFAULT
            } else {
                ResourcesCompat.getFont(context, resId) ?: Typeface.DEFAULT
            }
        } else {
            typeface = Typeface.DEFAULT
        }
        val style = typeface?.style ?: 0

        // Styles the old typeface had but the new one lacks are faked: BOLD_ITALIC (3) over a
        // plain font gives fake 3, so fake bold and a -0.25 skew are set.
        val fake = oldStyle and style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = typeface
    }
}
