package com.solnetia.ledcenter3.protocolAndroid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Renders HTML rich text into window-sized pages with Swing's HTML renderer (works headless).
 * The text may use the app's {@code <mySpan style="...">} tag; its keys type-face (1 bold,
 * 2 italic, 3 both) and underline:true are turned into CSS, the others (font-size, color,
 * background-color, font-family) are CSS already. Sizes in px are LED pixels. Text without a
 * colour or size is white at 16 pixels.
 */
public class HtmlImageGenerator {

    private static final Pattern MY_SPAN_STYLE = Pattern.compile("<mySpan\\s+style=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern TYPE_FACE = Pattern.compile("type-face:\\s*(\\d+);?");
    private static final Pattern FONT_SIZE_PX = Pattern.compile("font-size:\\s*(\\d+(?:\\.\\d+)?)px", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINE_BREAK = Pattern.compile("<br\\s*/?>|</p>\\s*<p[^>]*>", Pattern.CASE_INSENSITIVE);

    private Color backgroundColor = Color.BLACK;

    /**
     * @param color the window colour as RGB; alpha is ignored
     */
    public void setBackgroudColor(int color) {
        backgroundColor = new Color(color & 0xFFFFFF);
    }

    /**
     * Lays the text out at the window width and cuts it into pages of the window height. A page
     * ends at a line boundary; a line taller than the window gets a page of its own.
     *
     * @return one winWidth x winHeight image per page
     */
    public List<BufferedImage> getImages(String html, int winWidth, int winHeight) {
        JEditorPane pane = createPane(html, false);
        pane.setSize(winWidth, Short.MAX_VALUE);
        int height = Math.max(pane.getPreferredSize().height, 1);
        pane.setSize(winWidth, height);

        List<Integer> pageTops = new ArrayList<>();
        pageTops.add(0);
        int pageTop = 0;
        int lineTop = 0;
        int lineBottom = 0;
        int length = pane.getDocument().getLength();
        for (int pos = 0; pos <= length; pos++) {
            Rectangle r = modelToView(pane, pos);
            if (r == null) {
                continue;
            }
            if (r.y >= lineBottom) {
                // A new line starts here. The previous one ended at lineBottom.
                lineTop = r.y;
            }
            lineBottom = Math.max(lineBottom, r.y + r.height);
            if (lineBottom - pageTop > winHeight && lineTop > pageTop) {
                pageTop = lineTop;
                pageTops.add(pageTop);
            }
        }

        BufferedImage full = paint(pane, winWidth, height);
        List<BufferedImage> pages = new ArrayList<>();
        for (int i = 0; i < pageTops.size(); i++) {
            int top = pageTops.get(i);
            int bottom = i + 1 < pageTops.size() ? pageTops.get(i + 1) : height;
            BufferedImage page = newPage(winWidth, winHeight);
            Graphics2D g = page.createGraphics();
            g.setClip(0, 0, winWidth, Math.min(winHeight, bottom - top));
            g.drawImage(full, 0, -top, null);
            g.dispose();
            pages.add(page);
        }
        return pages;
    }

    /**
     * Lays the whole text out on one line (line breaks are dropped), centres it vertically and
     * cuts it into window-wide pages, for the continuous scrolling effects.
     *
     * @return one winWidth x winHeight image per page
     */
    public List<BufferedImage> getImagesInline(String html, int winWidth, int winHeight) {
        JEditorPane pane = createPane(LINE_BREAK.matcher(html).replaceAll(" "), true);
        Dimension size = pane.getPreferredSize();
        int width = Math.max(size.width, 1);
        int height = Math.max(size.height, 1);
        pane.setSize(width, height);
        BufferedImage full = paint(pane, width, height);

        List<BufferedImage> pages = new ArrayList<>();
        int y = (winHeight - height) / 2;
        for (int x = 0; x < width; x += winWidth) {
            BufferedImage page = newPage(winWidth, winHeight);
            Graphics2D g = page.createGraphics();
            g.drawImage(full, -x, y, null);
            g.dispose();
            pages.add(page);
        }
        return pages;
    }

    private JEditorPane createPane(String html, boolean noWrap) {
        HTMLEditorKit kit = new HTMLEditorKit();
        StyleSheet styleSheet = new StyleSheet();
        styleSheet.addStyleSheet(kit.getStyleSheet());
        styleSheet.addRule("body { margin: 0; padding: 0; color: #FFFFFF; font-size: 16pt;"
                + (noWrap ? " white-space: nowrap;" : "") + " }");
        styleSheet.addRule("p { margin: 0; }");
        kit.setStyleSheet(styleSheet);

        JEditorPane pane = new JEditorPane();
        pane.setEditorKit(kit);
        pane.setBorder(null);
        pane.setMargin(new java.awt.Insets(0, 0, 0, 0));
        pane.setOpaque(true);
        pane.setBackground(backgroundColor);
        pane.setText(toCss(html));
        return pane;
    }

    /**
     * Turns the app's mySpan tags into span tags with CSS keys. Sizes in px become pt, which
     * Swing draws one to one in pixels (its px are 1.3 pt).
     */
    private static String toCss(String html) {
        html = FONT_SIZE_PX.matcher(html).replaceAll("font-size:$1pt");
        Matcher m = MY_SPAN_STYLE.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String style = m.group(1).replace("underline:true", "text-decoration:underline");
            Matcher face = TYPE_FACE.matcher(style);
            if (face.find()) {
                int typeface = Integer.parseInt(face.group(1));
                String css = ((typeface & 1) != 0 ? "font-weight:bold;" : "")
                        + ((typeface & 2) != 0 ? "font-style:italic;" : "");
                style = face.replaceAll(css);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement("<span style=\"" + style + "\""));
        }
        m.appendTail(sb);
        return sb.toString().replaceAll("(?i)</mySpan>", "</span>");
    }

    private static Rectangle modelToView(JEditorPane pane, int pos) {
        try {
            return pane.modelToView(pos);
        } catch (BadLocationException e) {
            return null;
        }
    }

    private static BufferedImage paint(JEditorPane pane, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        pane.paint(g);
        g.dispose();
        return image;
    }

    private BufferedImage newPage(int width, int height) {
        BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return page;
    }
}
