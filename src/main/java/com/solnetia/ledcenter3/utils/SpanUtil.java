package com.solnetia.ledcenter3.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.solnetia.ledcenter3.view.TypefaceSpanCustom;

/**
 * Styles a range of rich text with the spans that HtmlUtil writes back as mySpan styles. A new
 * style replaces the same kind of style inside the range; the parts of an old span outside the
 * range keep it.
 */
public class SpanUtil {

    /**
     * New spans grow with text typed at their end, as in a text editor.
     */
    private static final int FLAGS = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;

    /**
     * A text size in LED pixels that is drawn scale times larger. getSize() keeps the LED size, so
     * HtmlUtil stores sizes unscaled; the scale applies only when the text is measured and drawn.
     */
    public static class ScaledSizeSpan extends AbsoluteSizeSpan {
        private final float scale;

        public ScaledSizeSpan(int size, float scale) {
            super(size);
            this.scale = scale;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTextSize(getSize() * scale);
        }

        @Override
        public void updateMeasureState(TextPaint ds) {
            ds.setTextSize(getSize() * scale);
        }
    }

    /**
     * @param size  LED pixels
     * @param scale display scale of the editor showing the text
     */
    public static void setFontSize(Editable text, int start, int end, int size, float scale) {
        // A selection made backwards has its start after its end.
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from == to) {
            return;
        }
        clearRange(text, from, to, AbsoluteSizeSpan.class, null);
        text.setSpan(new ScaledSizeSpan(size, scale), from, to, FLAGS);
    }

    /**
     * Changes every size span of the text by step LED pixels (at least 1 px remains).
     */
    public static void setFontSizeIncrease(Editable text, float scale, int step) {
        AbsoluteSizeSpan[] spans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        for (AbsoluteSizeSpan span : spans) {
            int s = text.getSpanStart(span);
            int e = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ScaledSizeSpan(Math.max(1, span.getSize() + step), scale), s, e, flags);
        }
    }

    public static void setForegroundColor(Editable text, int start, int end, int color) {
        // A selection made backwards has its start after its end.
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from == to) {
            return;
        }
        clearRange(text, from, to, ForegroundColorSpan.class, null);
        text.setSpan(new ForegroundColorSpan(color), from, to, FLAGS);
    }

    public static void setBackgroundColor(Editable text, int start, int end, int color) {
        // A selection made backwards has its start after its end.
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from == to) {
            return;
        }
        clearRange(text, from, to, BackgroundColorSpan.class, null);
        text.setSpan(new BackgroundColorSpan(color), from, to, FLAGS);
    }

    public static void setBold(Editable text, int start, int end, boolean on) {
        setStyle(text, start, end, Typeface.BOLD, on);
    }

    public static void setItalic(Editable text, int start, int end, boolean on) {
        setStyle(text, start, end, Typeface.ITALIC, on);
    }

    public static void setUnderline(Editable text, int start, int end, boolean on) {
        // A selection made backwards has its start after its end.
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from == to) {
            return;
        }
        clearRange(text, from, to, UnderlineSpan.class, null);
        if (on) {
            text.setSpan(new UnderlineSpan(), from, to, FLAGS);
        }
    }

    /**
     * @param family a font resource name, a numeric device font index, or "default"
     */
    public static void setTypeface(Editable text, int start, int end, String family, Context context) {
        // A selection made backwards has its start after its end.
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from == to) {
            return;
        }
        clearRange(text, from, to, TypefaceSpan.class, context);
        text.setSpan(new TypefaceSpanCustom(family, context), from, to, FLAGS);
    }

    /**
     * Removes every style HtmlUtil writes (bold/italic, underline, size, colours, font), so the
     * text falls back to the item defaults.
     */
    public static void removeStyles(Editable text) {
        Class<?>[] kinds = {StyleSpan.class, UnderlineSpan.class, AbsoluteSizeSpan.class,
                ForegroundColorSpan.class, BackgroundColorSpan.class, TypefaceSpan.class};
        for (Class<?> kind : kinds) {
            for (Object span : text.getSpans(0, text.length(), kind)) {
                text.removeSpan(span);
            }
        }
    }

    /**
     * Sets or clears one Typeface style bit. A span holding both bits keeps the other one inside
     * the range.
     */
    private static void setStyle(Editable text, int start, int end, int bit, boolean on) {
        // A selection made backwards has its start after its end.
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from == to) {
            return;
        }
        StyleSpan[] spans = text.getSpans(from, to, StyleSpan.class);
        for (StyleSpan span : spans) {
            int style = span.getStyle();
            int s = text.getSpanStart(span);
            int e = text.getSpanEnd(span);
            if ((style & bit) == 0 || e <= from || s >= to) {
                continue;
            }
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            if (s < from) {
                text.setSpan(new StyleSpan(style), s, from, flags);
            }
            if (e > to) {
                text.setSpan(new StyleSpan(style), to, e, flags);
            }
            int rest = style & ~bit;
            if (rest != 0) {
                text.setSpan(new StyleSpan(rest), Math.max(s, from), Math.min(e, to), flags);
            }
        }
        if (on) {
            text.setSpan(new StyleSpan(bit), from, to, FLAGS);
        }
    }

    /**
     * Takes spans of one kind off [start, end); a span reaching outside keeps its outer parts.
     */
    private static void clearRange(Editable text, int start, int end, Class<?> kind, Context context) {
        Object[] spans = text.getSpans(start, end, kind);
        for (Object span : spans) {
            int s = text.getSpanStart(span);
            int e = text.getSpanEnd(span);
            if (e <= start || s >= end) {
                continue;
            }
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            if (s < start) {
                text.setSpan(span, s, start, flags);
            }
            if (e > end) {
                Object tail = s < start ? copyOf(span, context) : span;
                if (tail != null) {
                    text.setSpan(tail, end, e, flags);
                }
            }
        }
    }

    /**
     * A new span equal to span, for the second piece of a span split in two.
     */
    private static Object copyOf(Object span, Context context) {
        if (span instanceof ScaledSizeSpan) {
            ScaledSizeSpan size = (ScaledSizeSpan) span;
            return new ScaledSizeSpan(size.getSize(), size.scale);
        }
        if (span instanceof AbsoluteSizeSpan) {
            AbsoluteSizeSpan size = (AbsoluteSizeSpan) span;
            return new AbsoluteSizeSpan(size.getSize(), size.getDip());
        }
        if (span instanceof ForegroundColorSpan) {
            return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
        }
        if (span instanceof BackgroundColorSpan) {
            return new BackgroundColorSpan(((BackgroundColorSpan) span).getBackgroundColor());
        }
        if (span instanceof UnderlineSpan) {
            return new UnderlineSpan();
        }
        if (span instanceof TypefaceSpanCustom) {
            return new TypefaceSpanCustom(((TypefaceSpanCustom) span).getFamily(), context);
        }
        if (span instanceof TypefaceSpan) {
            return new TypefaceSpan(((TypefaceSpan) span).getFamily());
        }
        return null;
    }
}
