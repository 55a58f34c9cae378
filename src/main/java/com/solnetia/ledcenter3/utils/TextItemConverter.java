/*
 * Turns an ItemNode's text settings and HTML-formatted content into an LmText for display.
 * Playback fields go on LmText, and layout and colour fields go on a nested LmTextContent. The
 * content is split into one LmTextContentParams per character. Both public txtToLmText overloads
 * copy the same fields and pass the same two colour flags to getCharText. getCharText parses the
 * HTML into spans and reads colour, size, background, typeface, bold, italic and underline back
 * out for each code point; the overloads differ only in how alignment is stored and whether the
 * gray flag is set.
 */
package com.solnetia.ledcenter3.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.view.HtmlTagHandler;
import com.solnetia.ledcenter3.view.TypefaceSpanCustom;

import java.util.ArrayList;
import java.util.List;

public class TextItemConverter {
    /**
     * Palette cycled by character index when random foreground colour is requested; with four
     * entries, index 5 takes the second one.
     */
    private static final String[] colors = {"#90ee02", "#714cfe", "#d602ee", "#ee6002"};
    private static final String HTML_HEAD = "<html><meta charset=\"utf-8\"><body style=\"margin:0px;padding:0px;border:0px\">";
    private static final String HTML_END = "</div></div></body></html>";

    /**
     * Stores the node's hAlign and vAlign codes as they are and also records the gray flag.
     */
    public static LmText txtToLmText(Context context, ItemNode itemNode, float scale,int hasGray) {

        LmText lmText=new LmText();
        lmText.setEffect(itemNode.getShowPattern());
        lmText.setSpeed(itemNode.getSpeed());
        lmText.setStay(itemNode.getStayTime());
        lmText.setMode(itemNode.getContentPattern());
        lmText.setHasGray(hasGray);

        LmTextContent lmTextContent=new LmTextContent();
        lmTextContent.setBkColor(itemNode.getWindowColor());
        lmTextContent.setLineHeight(itemNode.getLineHeight());
        lmTextContent.setLineSpace(itemNode.getLineTween());
        lmTextContent.setTransparent(itemNode.getTransEnable());
        lmTextContent.setY_offset(itemNode.getYOffset());
        lmTextContent.setColorfulTxt(itemNode.getColorFullTxt());
        lmTextContent.setColorfulTxtBg(itemNode.getColorTxtBg());
        lmTextContent.setColorFont(itemNode.getColorFont());
        lmTextContent.setColorFontScr(itemNode.getColorFontScr());
        lmTextContent.sethAlign(itemNode.getHAlign());
        lmTextContent.setvAlign(itemNode.getVAlign());

        // Because && binds tighter than ||, the random flag is true when colorFont is 1 with
        // colorFontScr "random", or whenever colorTxtBg is "random" regardless of colorFont. The
        // fixed-colour flag is true when either colorful text or colour font is switched on.
        List<LmTextContentParams> lmTextContentParamsList=getCharText(context,itemNode.getTxtContent(),
                itemNode.getColorFullTxt()==1||itemNode.getColorFont()==1,
                itemNode.getColorFont()==1&&"random".equals(itemNode.getColorFontScr())||"random".equals(itemNode.getColorTxtBg()) );

        lmTextContent.setLmTextContentParamsList(lmTextContentParamsList);

        lmText.setLmTextContent(lmTextContent);

        return lmText;
    }

    /**
     * Builds entries without HTML parsing: each UTF-16 char of the simple content becomes one
     * entry, all sharing the node's single size, colour, font and style settings. Null content
     * gives an empty list.
     */
    private static List<LmTextContentParams> getCharTextSimple(ItemNode itemNode) {
        List<LmTextContentParams> contentList = new ArrayList<>();
        String content = itemNode.getSimpleContent();
        if (content != null) {
            for (int i = 0; i < content.length(); i++) {
                LmTextContentParams params = new LmTextContentParams();
                params.strings = content.substring(i, i + 1);
                params.fontSize = itemNode.getTxtSize();
                params.forecolor = itemNode.getTxtColor();
                params.setBold(itemNode.getBold());
                params.setItalic(itemNode.getItalic());
                params.setUnderline(itemNode.getUnderline());
                params.setFontName(itemNode.getTxtStyle());
                contentList.add(params);
            }
        }
        return contentList;
    }

    /**
     * Converts the alignment codes to other integers before storing them, and leaves the gray flag
     * at LmText's default.
     */
    public static LmText txtToLmText(Context context, ItemNode itemNode, float scale) {

        LmText lmText=new LmText();
        lmText.setEffect(itemNode.getShowPattern());
        lmText.setSpeed(itemNode.getSpeed());
        lmText.setStay(itemNode.getStayTime());
        lmText.setMode(itemNode.getContentPattern());

        LmTextContent lmTextContent=new LmTextContent();
        lmTextContent.setBkColor(itemNode.getWindowColor());

        lmTextContent.setLineHeight(itemNode.getLineHeight());
        lmTextContent.setLineSpace(itemNode.getLineTween());
        lmTextContent.setTransparent(itemNode.getTransEnable());
        lmTextContent.setY_offset(itemNode.getYOffset());
        lmTextContent.setColorfulTxt(itemNode.getColorFullTxt());
        lmTextContent.setColorfulTxtBg(itemNode.getColorTxtBg());
        lmTextContent.setColorFont(itemNode.getColorFont());
        lmTextContent.setColorFontScr(itemNode.getColorFontScr());
        int h = 0;
        // Horizontal code 2 maps to 8388613 and 1 maps to 1; any other value, including 0, falls
        // to 8388611.
        switch (itemNode.getHAlign()) {
            default:
                h = 8388611;
                break;
            case 2:
                h = 8388613;
                break;
            case 1:
                h = 1;
                break;
        }
        int v=0;
        // Vertical code 1 maps to 16 and 2 maps to 80; any other value maps to 48.
        switch (itemNode.getVAlign()) {
            default:
                v = 48;
                break;
            case 1:
                v = 16;
                break;
            case 2:
                v = 80;
                break;
        }
        lmTextContent.sethAlign(h);
        lmTextContent.setvAlign(v);
        List<LmTextContentParams> lmTextContentParamsList=getCharText(context,itemNode.getTxtContent(),
                itemNode.getColorFullTxt()==1||itemNode.getColorFont()==1,
                itemNode.getColorFont()==1&&"random".equals(itemNode.getColorFontScr())||"random".equals(itemNode.getColorTxtBg()) );

        lmTextContent.setLmTextContentParamsList(lmTextContentParamsList);

        lmText.setLmTextContent(lmTextContent);
        return lmText;
    }

    /**
     * Parses the content as HTML, with HtmlTagHandler handling "mySpan" tags, and trims trailing
     * whitespace so it yields no entries. Then emits one entry per code point. Colour precedence
     * is the random palette first, then fixed red; only when neither flag is set does it use the
     * first ForegroundColorSpan over the character. With no span, the entry keeps its default
     * forecolor.
     */
    private static List<LmTextContentParams> getCharText(Context context, String content, boolean isHasForeColor, boolean isRandomForeColor) {
        List<LmTextContentParams> contentList = new ArrayList<>();
        Spanned spanned = Html.fromHtml(content, null, new HtmlTagHandler("mySpan", context));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(StringUtil.trimTrailingWhitespace(spanned));
        for (int i = 0; i < spannableStringBuilder.length(); i++) {
            LmTextContentParams params = new LmTextContentParams();
            // getSpans returns spans overlapping [i, i+1); when several overlap, only the first
            // one returned is used for colour, size, background and typeface.
            ForegroundColorSpan[] foregroundColorSpanList = spannableStringBuilder.getSpans(i, i + 1, ForegroundColorSpan.class);
            if (isRandomForeColor) {
                // i is the UTF-16 index, so a character after a surrogate pair skips a palette
                // slot; for example, index 6 gives colors[2].
                params.forecolor = Color.parseColor(colors[i % colors.length]);
            } else if (isHasForeColor) {
                params.forecolor = Color.RED;
            } else {

                if (foregroundColorSpanList == null || foregroundColorSpanList.length == 0) {
                } else
                    params.forecolor = foregroundColorSpanList[0].getForegroundColor();

            }
            AbsoluteSizeSpan[] absoluteSizeSpanList = spannableStringBuilder.getSpans(i, i + 1, AbsoluteSizeSpan.class);
            if (absoluteSizeSpanList == null || absoluteSizeSpanList.length == 0) {
            } else
                params.fontSize = absoluteSizeSpanList[0].getSize();

            // Background spans are read only when neither a fixed nor a colorful foreground is in
            // force.
            if (!isHasForeColor) {
                BackgroundColorSpan[] backgroundColorSpanList = spannableStringBuilder.getSpans(i, i + 1, BackgroundColorSpan.class);
                if (backgroundColorSpanList != null && backgroundColorSpanList.length > 0) {
                    params.setBackcolor(backgroundColorSpanList[0].getBackgroundColor());
                }
            }

            StyleSpan[] styleSpans = spannableStringBuilder.getSpans(i, i + 1, StyleSpan.class);
            UnderlineSpan[] underlineSpans = spannableStringBuilder.getSpans(i, i + 1, UnderlineSpan.class);
            TypefaceSpanCustom[] typefaceSpans = spannableStringBuilder.getSpans(i, i + 1, TypefaceSpanCustom.class);

            if (typefaceSpans != null && typefaceSpans.length > 0) {
                params.setFontName(typefaceSpans[0].getFamily());
            }

            // Flags are only ever set to 1 here, so nested bold and italic spans combine; a NORMAL
            // style span leaves both untouched.
            if (styleSpans != null && styleSpans.length > 0) {
                for (StyleSpan styleSpan : styleSpans) {
                    switch (styleSpan.getStyle()) {
                        case Typeface.BOLD:
                            params.setBold(1);
                            break;
                        case Typeface.ITALIC:
                            params.setItalic(1);
                            break;
                        case Typeface.BOLD_ITALIC:
                            params.setBold(1);
                            params.setItalic(1);
                            break;
                    }
                }
            }

            if (underlineSpans != null && underlineSpans.length > 0) {
                params.setUnderline(1);
            }

            // The entry's text is one code point, one or two UTF-16 units.
            int end = i + Character.charCount(Character.codePointAt(spannableStringBuilder, i));
            String s = spannableStringBuilder.subSequence(i, end).toString();
            params.strings = s;
            contentList.add(params);
            // Steps back one so the loop's i++ lands on the next code point; for a surrogate pair
            // at 4, end is 6, i becomes 5, then 6.
            i = end - 1;
        }
        return contentList;
    }
}
