package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.solnetia.ledcenter3.utils.SpanUtil;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.util.Locale;

/**
 * Reads the custom tag that utils.HtmlUtil writes, for example
 * {@code <mySpan style="type-face:1;underline:true;font-size:16px;color:#FF0000;
 * background-color:#000000;font-family:NAME;">}, back into spans: StyleSpan, UnderlineSpan,
 * a size span in LED pixels shown scale times larger (SpanUtil.ScaledSizeSpan), opaque
 * ForegroundColorSpan and BackgroundColorSpan, and TypefaceSpanCustom.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private final String tagName;
    private final float scale;
    /**
     * Length of the text without its trailing whitespace, or -1 when unknown.
     */
    private final int length;
    private final Context context;

    /**
     * Html does not pass attributes to a TagHandler, so the reader's content handler is wrapped to
     * catch the style attribute of each tag as it opens.
     */
    private XMLReader hookedReader;
    private String openingStyle;

    /**
     * Sizes are shown unscaled.
     *
     * @param context for font resources; may be null, which gives the default font
     */
    public HtmlTagHandler(String tagName, Context context) {
        this(tagName, 1f, -1, context);
    }

    /**
     * @param scale display scale of sizes
     */
    public HtmlTagHandler(String tagName, float scale, Context context) {
        this(tagName, scale, -1, context);
    }

    /**
     * For text that goes into an editor.
     *
     * @param length plain-text length of the same HTML (trailing whitespace trimmed). Spans that
     *               reach it are made end-inclusive, so text typed at the end keeps the style of
     *               the last character.
     */
    public HtmlTagHandler(String tagName, float scale, int length, Context context) {
        this.tagName = tagName;
        this.scale = scale;
        this.length = length;
        this.context = context;
    }

    /**
     * Placeholder that marks where an open tag started, holding its style attribute.
     */
    private static class Mark {
        final String style;

        Mark(String style) {
            this.style = style;
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // The first call comes with the implied <html> start, before any of our tags.
        if (hookedReader != xmlReader) {
            xmlReader.setContentHandler(new StyleCatcher(xmlReader.getContentHandler()));
            hookedReader = xmlReader;
        }
        if (!tagName.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            int len = output.length();
            output.setSpan(new Mark(openingStyle), len, len, Spanned.SPAN_MARK_MARK);
        } else {
            Mark[] marks = output.getSpans(0, output.length(), Mark.class);
            if (marks.length == 0) {
                return;
            }
            // The innermost open tag is the last mark set.
            Mark mark = marks[marks.length - 1];
            int start = output.getSpanStart(mark);
            output.removeSpan(mark);
            int end = output.length();
            if (start < end) {
                applyStyle(output, mark.style, start, end);
            }
        }
    }

    private void applyStyle(Editable output, String style, int start, int end) {
        if (style == null) {
            return;
        }
        int flags = length >= 0 && end >= length ? Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        for (String declaration : style.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = declaration.substring(0, colon).trim().toLowerCase(Locale.US);
            String value = declaration.substring(colon + 1).trim();
            try {
                switch (key) {
                    case "type-face":
                        int typeface = Integer.parseInt(value);
                        if (typeface != 0) {
                            output.setSpan(new StyleSpan(typeface), start, end, flags);
                        }
                        break;
                    case "underline":
                        if ("true".equalsIgnoreCase(value)) {
                            output.setSpan(new UnderlineSpan(), start, end, flags);
                        }
                        break;
                    case "font-size":
                        if (value.toLowerCase(Locale.US).endsWith("px")) {
                            value = value.substring(0, value.length() - 2).trim();
                        }
                        int size = Math.round(Float.parseFloat(value));
                        output.setSpan(new SpanUtil.ScaledSizeSpan(size, scale), start, end, flags);
                        break;
                    case "color":
                        output.setSpan(new ForegroundColorSpan(Color.parseColor(value) | 0xFF000000),
                                start, end, flags);
                        break;
                    case "background-color":
                        output.setSpan(new BackgroundColorSpan(Color.parseColor(value) | 0xFF000000),
                                start, end, flags);
                        break;
                    case "font-family":
                        output.setSpan(new TypefaceSpanCustom(value, context), start, end, flags);
                        break;
                    default:
                        break;
                }
            } catch (IllegalArgumentException e) {
                // A malformed number or colour drops only that declaration.
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes every event on to Html's own handler, noting the style attribute of our tag first.
     */
    private class StyleCatcher implements ContentHandler {
        private final ContentHandler target;

        StyleCatcher(ContentHandler target) {
            this.target = target;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts)
                throws SAXException {
            if (tagName.equalsIgnoreCase(localName)) {
                openingStyle = atts.getValue("style");
            }
            target.startElement(uri, localName, qName, atts);
        }

        @Override
        public void setDocumentLocator(Locator locator) {
            target.setDocumentLocator(locator);
        }

        @Override
        public void startDocument() throws SAXException {
            target.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            target.endDocument();
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) throws SAXException {
            target.startPrefixMapping(prefix, uri);
        }

        @Override
        public void endPrefixMapping(String prefix) throws SAXException {
            target.endPrefixMapping(prefix);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            target.endElement(uri, localName, qName);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            target.characters(ch, start, length);
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
            target.ignorableWhitespace(ch, start, length);
        }

        @Override
        public void processingInstruction(String target, String data) throws SAXException {
            this.target.processingInstruction(target, data);
        }

        @Override
        public void skippedEntity(String name) throws SAXException {
            target.skippedEntity(name);
        }
    }
}
