package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

/**
 * A TextView whose text is styled one character at a time, used to render text items into frames
 * at LED resolution (sizes are in pixels).
 */
public class SpannedTextView extends AppCompatTextView {

    public SpannedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes all character styles from the current text.
     */
    public void clearAllSpan() {
        CharSequence text = getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            for (CharacterStyle span : spannable.getSpans(0, spannable.length(), CharacterStyle.class)) {
                spannable.removeSpan(span);
            }
        }
    }

    /**
     * Styles the character at index of the current text. An index outside the text is ignored.
     *
     * @param fontSize   size in pixels
     * @param foreColor  text colour
     * @param backColor  background colour of the character; 0 leaves it unset
     * @param boldItalic bit 0 bold, bit 1 italic (the Typeface style values)
     * @param fontName   font family for TypefaceSpanCustom; null leaves the default font
     * @param underline  1 underlines the character
     */
    public void setSpans(int fontSize, int foreColor, int backColor, int boldItalic, String fontName,
                         int underline, int index) {
        CharSequence text = getText();
        if (index < 0 || index >= text.length()) {
            return;
        }
        if (!(text instanceof Spannable)) {
            setText(text, BufferType.SPANNABLE);
        }
        Spannable spannable = (Spannable) getText();
        int start = index;
        int end = index + 1;
        int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        spannable.setSpan(new AbsoluteSizeSpan(fontSize), start, end, flags);
        spannable.setSpan(new ForegroundColorSpan(foreColor), start, end, flags);
        if (backColor != 0) {
            spannable.setSpan(new BackgroundColorSpan(backColor), start, end, flags);
        }
        if ((boldItalic & 0x03) != 0) {
            spannable.setSpan(new StyleSpan(boldItalic & 0x03), start, end, flags);
        }
        if (fontName != null) {
            spannable.setSpan(new TypefaceSpanCustom(fontName, getContext()), start, end, flags);
        }
        if (underline == 1) {
            spannable.setSpan(new UnderlineSpan(), start, end, flags);
        }
    }
}
