/*
 * Small stand-in replacement for the org.rtf RTF-to-HTML library (a Java port of rtf-html),
 * which no registry here serves. Written from its caller (interact.ProgramListMultiActivity),
 * which stores the HTML as an item's text content: it writes the markup of the app's own
 * utils.HtmlUtil, <p> paragraphs and <br> line breaks with each run of characters in a
 * <mySpan style="..."> tag carrying type-face (1 bold, 2 italic, 3 both), underline:true,
 * font-size (px), color and background-color, so that view.HtmlTagHandler reads it back.
 */
package org.rtf;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class RtfHtml {

    /**
     * @param root a document parsed by RtfReader
     * @param page true for a whole HTML page, false for the body markup only
     */
    public String format(StyledDocument root, boolean page) {
        StringBuilder out = new StringBuilder();
        if (page) {
            out.append("<html><body>\n");
        }
        out.append("<p>");
        int length = root.getLength();
        try {
            // The reader ends the last paragraph with a newline of its own; it is not text.
            if (length > 0 && "\n".equals(root.getText(length - 1, 1))) {
                length--;
            }
            int newlines = 0;
            int pos = 0;
            while (pos < length) {
                Element run = root.getCharacterElement(pos);
                int end = Math.min(run.getEndOffset(), length);
                String text = root.getText(pos, end - pos);
                int start = 0;
                for (int i = 0; i <= text.length(); i++) {
                    if (i < text.length() && text.charAt(i) != '\n') {
                        continue;
                    }
                    if (i > start) {
                        appendBreaks(out, newlines);
                        newlines = 0;
                        appendSpan(out, run.getAttributes(), text.substring(start, i));
                    }
                    if (i < text.length()) {
                        newlines++;
                    }
                    start = i + 1;
                }
                pos = end;
            }
            // Like HtmlUtil, a newline run at the very end does not reopen a paragraph.
            for (int j = 0; j < newlines; j++) {
                out.append("<br>");
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        out.append("</p>\n");
        if (page) {
            out.append("</body></html>\n");
        }
        return out.toString();
    }

    /**
     * One newline is a line break; n > 1 newlines are n - 2 line breaks and a new paragraph.
     */
    private static void appendBreaks(StringBuilder out, int newlines) {
        if (newlines == 1) {
            out.append("<br>\n");
        } else if (newlines > 1) {
            for (int j = 2; j < newlines; j++) {
                out.append("<br>");
            }
            out.append("</p>\n<p>");
        }
    }

    private static void appendSpan(StringBuilder out, AttributeSet a, String text) {
        out.append("<mySpan style=\"");
        int typeface = (StyleConstants.isBold(a) ? 1 : 0) | (StyleConstants.isItalic(a) ? 2 : 0);
        if (typeface != 0) {
            out.append(String.format("type-face:%d;", typeface));
        }
        if (StyleConstants.isUnderline(a)) {
            out.append("underline:true;");
        }
        if (a.getAttribute(StyleConstants.FontSize) != null) {
            out.append(String.format("font-size:%dpx;", StyleConstants.getFontSize(a)));
        }
        Object foreground = a.getAttribute(StyleConstants.Foreground);
        if (foreground instanceof Color) {
            out.append(String.format("color:#%06X;", ((Color) foreground).getRGB() & 0xFFFFFF));
        }
        Object background = a.getAttribute(StyleConstants.Background);
        if (background instanceof Color) {
            out.append(String.format("background-color:#%06X;", ((Color) background).getRGB() & 0xFFFFFF));
        }
        out.append("\">");
        escape(out, text);
        out.append("</mySpan>");
    }

    /**
     * Escapes as HtmlUtil does: markup characters and everything outside printable ASCII become
     * entities, and a run of spaces keeps its width with &amp;nbsp;.
     */
    private static void escape(StringBuilder out, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c == ' ') {
                while (i + 1 < text.length() && text.charAt(i + 1) == ' ') {
                    out.append("&nbsp;");
                    i++;
                }
                out.append(' ');
            } else if (c >= ' ' && c <= '~') {
                out.append(c);
            } else if (Character.isHighSurrogate(c) && i + 1 < text.length()
                    && Character.isLowSurrogate(text.charAt(i + 1))) {
                out.append("&#").append(Character.toCodePoint(c, text.charAt(i + 1))).append(';');
                i++;
            } else if (!Character.isSurrogate(c)) {
                out.append("&#").append((int) c).append(';');
            }
        }
    }
}
