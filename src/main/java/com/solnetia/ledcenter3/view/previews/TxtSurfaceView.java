/*
 * Turns a window's text item into a list of pre-scaled frame bitmaps and cycles them onto the
 * surface. getFrameBitmaps parses the item's HTML into per-character attributes. A layout pass
 * then records each line's width and height and each frame's used height, and a draw pass repeats
 * the same walk through FontLib, saving a bitmap whenever a frame fills. onRun builds the frames
 * only when the list is empty, then draw posts the current frame and immediateDisplay picks the
 * next index and the sleep time. updateContent empties the list under the same lock, so the next
 * onRun rebuilds it.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.solnetia.cpower8200.FontLib;
import com.solnetia.ledcenter3.protocol.domain.CharAtrr;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.StringUtil;
import com.solnetia.ledcenter3.view.HtmlTagHandler;
import com.solnetia.ledcenter3.view.TypefaceSpanCustom;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本图层渲染
 */
public class TxtSurfaceView extends BoundsChangeSurfaceView {

    public static final String TAG = TxtSurfaceView.class.getSimpleName();

    private String path = "";

    /**
     * Chooses the effect in draw: 1 shows frames in turn, 2 and 3 call move methods with empty
     * bodies, and any other value only resets offset.
     */
    private int effict = 1;

    private int offset = 129;

    private int counter = 0;

    /**
     * Stays true until the first draw, so the per-effect offset setup runs once per view.
     */
    private boolean isDraw = true;

    /**
     * Key into FontLib.FONT_SETS selecting the charset that each character is encoded with; the
     * encoded byte count decides between an ASCII width lookup and a square double-byte glyph.
     */
    private int fontLib;

    private int mode = 1;

    private int transparent;

    private String transColor = "#000000";

    private String bkColor = "#000000";

    private ItemNode itemNode;

    public TxtSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TxtSurfaceView(Context context, AttributeSet attrs, WindowNode windowNode, int fontLib,int parentColor) {
        super(context, attrs, windowNode,parentColor);
        this.fontLib = fontLib;
    }

    public void setItemNode(ItemNode itemNode) {
        this.itemNode = itemNode;
    }

    public void setEffict(int effict) {
        this.effict = effict;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Adds to refresh instead of replacing it, after clamping above 100: speed 100 adds 0 and
     * speed 40 adds 60, and repeated calls accumulate. With effect 1, immediateDisplay later
     * overwrites refresh with 3000 or 50000.
     */
    public void setSpeed(int speed) {
        if (speed > 100) {
            speed = 100;
        }
        this.refresh += (100 - speed);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBkColor(String bkColor) {
        this.bkColor = bkColor;
    }

    public void setTransparent(int transparent) {
        this.transparent = transparent;
    }

    public void setTransColor(String transColor) {
        this.transColor = transColor;
    }

    @Override
    protected void onSurfaceCreated() {
    }


    /**
     * Runs one cycle: build frames if none exist, draw one frame, then sleep refresh milliseconds;
     * an interrupt during the sleep is printed and swallowed.
     */
    @Override
    protected void onRun() {
        if (bitmaps.isEmpty()) {
            getFrameBitmaps();
        }
        draw();
        try {
            Thread.sleep(refresh);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyed() {

    }

    /**
     * The real flag is not read. Interrupting th cuts a pending sleep short, and the list and both
     * counters are reset together between toSuspend and toResume; when th is null nothing is
     * cleared.
     */
    @Override
    public void updateContent(boolean real) {
        synchronized (this) {
            if (th != null) {
                th.interrupt();
                th.toSuspend();
                bitmaps.clear();
                frames = 0;
                currentFrameIndex = 0;
                th.toResume();
            }
        }
    }

    /**
     * CLEAR-mode paint wipes the canvas to transparent first, so pixels from the previous frame
     * cannot show through transparent parts of the next bitmap.
     */
    private static final Paint CLEARING_PAINT = new Paint();

    static {
        CLEARING_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Holds the view's lock for the whole frame, the same lock updateContent clears the list
     * under. When the surface is not running or lockCanvas returns null, nothing is drawn or
     * posted.
     */
    private void draw() {
        synchronized (this) {
            if (!bSurfaceRun) {
                return;
            }
            canvas = sh.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                if (isDraw) {
                    switch (effict) {
                        case 1:
                            offset = 0;
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                        default:
                            offset = 0;
                            break;
                    }
                    isDraw = false;
                }
                // Guards against an index past the built bitmaps; the canvas is still posted and
                // the effect still runs when no bitmap is drawn.
                if (bitmaps != null && bitmaps.size() > currentFrameIndex) {
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), CLEARING_PAINT);
                    canvas.drawBitmap(bitmaps.get(currentFrameIndex), 0, 0, null);
                }

                switch (effict) {
                    case 1:
                        immediateDisplay();
                        break;
                    case 2:
                        effectMoveLeft();
                        break;
                    case 3:
                        effectMoveRight();
                        break;
                    default:
                        offset = 0;
                        break;
                }
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                try {
                    // Posting in finally releases the locked canvas even when drawing throws.
                    sh.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void effectMoveLeft() {
    }

    /**
     * 向右移动效果
     */
    public void effectMoveRight() {
    }

    /**
     * With several frames each one stays for 3000 ms and the index wraps, e.g. frames = 3 shows 0,
     * 1, 2, 0, …; with one or zero frames the sleep becomes 50000 ms and the index is not moved.
     */
    public void immediateDisplay() {
        if (frames > 1) {
            refresh = 3000;
            currentFrameIndex += 1;
            if (currentFrameIndex >= frames) {
                currentFrameIndex = 0;
            }
        } else {
            refresh = 50000;
        }
    }

    private void getFrameBitmaps() {
        // Leaves bitmaps empty when either node is missing, so the next onRun tries again.
        if (itemNode == null || windowNode == null) return;

        short showPattern = itemNode.getShowPattern();
        boolean isSingleLine = false;
        // 显示方式 12~15 按单行处理
        if (showPattern == 12
                || showPattern == 13
                || showPattern == 14
                || showPattern == 15) {
            // Patterns 12 to 15 force left alignment, vertical centring and no line spacing;
            // newlines become four spaces, and overflowing the width opens a new frame instead of
            // a new line.
            isSingleLine = true;
        }
        //每行字符串宽度 集合
        List<Integer> strStartXs = new ArrayList();
        List<Integer> strHeight = new ArrayList<>();
        List<Integer> frameHeight = new ArrayList<>();

        List<CharAtrr> list = new ArrayList();

        int winWidth = windowNode.getWinWidth();

        int winHeight = windowNode.getWinHeight();

        int hAlign = isSingleLine ? 0 : itemNode.getHAlign();
        int vAlign = isSingleLine ? 1 : itemNode.getVAlign();
        int lineTween = isSingleLine ? 0 : itemNode.getLineTween();

        String txtContent = itemNode.getTxtContent();
        Spanned span = Html.fromHtml(txtContent, null, new HtmlTagHandler("mySpan", getContext()));
        // Trailing whitespace is trimmed so trailing newlines do not add empty lines or frames.
        SpannableStringBuilder ssb = new SpannableStringBuilder(StringUtil.trimTrailingWhitespace(span));
        for (int i = 0, length = ssb.length(); i < length; i++) {
            CharAtrr charAtrr = new CharAtrr();
            // For each kind of style, only the first span covering the character is used;
            // characters without one keep CharAtrr's own defaults.
            ForegroundColorSpan[] foregrounds = ssb.getSpans(i, i + 1, ForegroundColorSpan.class);
            if (foregrounds != null && foregrounds.length != 0) {
                charAtrr.setFontColor(foregrounds[0].getForegroundColor());
            }

            AbsoluteSizeSpan[] absoluteSizeSpans = ssb.getSpans(i, i + 1, AbsoluteSizeSpan.class);
            if (absoluteSizeSpans != null && absoluteSizeSpans.length != 0) {
                charAtrr.setFontSize(absoluteSizeSpans[0].getSize());
            }

            BackgroundColorSpan[] backgroundColorSpans = ssb.getSpans(i, i + 1, BackgroundColorSpan.class);
            if (backgroundColorSpans != null && backgroundColorSpans.length > 0) {
                charAtrr.setBackColor(backgroundColorSpans[0].getBackgroundColor());
            }

            TypefaceSpanCustom[] TypefaceSpanCustoms = ssb.getSpans(i, i + 1, TypefaceSpanCustom.class);
            if (TypefaceSpanCustoms != null && TypefaceSpanCustoms.length > 0) {
                TypefaceSpanCustom typefaceSpanCustom = TypefaceSpanCustoms[0];
                String family = typefaceSpanCustom.getFamily();
                // A numeric family name becomes the font type, which is later packed as 16 times
                // the type into the glyph size byte; any other name gives type 0.
                if (family != null && StringUtil.isNumeric(family)) {
                    charAtrr.setFontType(Integer.valueOf(family));
                } else {
                    charAtrr.setFontType(0);
                }
            }
            charAtrr.setS(ssb.subSequence(i, i + 1).toString());
            list.add(charAtrr);
        }
        //整行 最大字体高度
        int lineMax = list.isEmpty() ? 0 : list.get(0).getFontSize();
        // 当前行已用宽度
        int stringWidth = 0;
        // 当前帧已用高度
        int usedHeight = 0;
        // Layout pass: counts frames and fills the three lists without drawing anything.
        for (int i = 0, size = list.size(); i < size; i++) {
            CharAtrr charAtrr = list.get(i);
            String s = charAtrr.getS();
            if (s.equals("\n")) {
                if (isSingleLine) {
                    s = "    ";
                } else {
                    // A newline closes the line with its width and height, and the next line
                    // starts from the newline character's own size. Example, winHeight 32,
                    // lineTween 0, size 16 lines: after the second newline usedHeight is 32 and 32
                    // + 16 > 32, so a full-height frame is counted and usedHeight returns to 0.
                    strStartXs.add(stringWidth);
                    strHeight.add(lineMax);
                    usedHeight += lineMax;
                    lineMax = charAtrr.getFontSize();
                    if (usedHeight + lineMax + lineTween > winHeight) {
                        frames += 1;
                        frameHeight.add(winHeight);
                        usedHeight = 0;
                    }
                    stringWidth = 0;
                    continue;
                }
            }
            // posX is where this character would end on the current line.
            int posX = getNextPosX(s, stringWidth, charAtrr.getFontSize());
            int nextHeight;
            // Overflow wraps the line. A lone character wider than the window records winWidth;
            // otherwise the finished width is kept and the overflowing character opens the next
            // line, e.g. stringWidth 60 and posX 68 in a 64-wide window record 60 and restart at
            // 8.
            if (winWidth - posX < 0) {
                if (stringWidth == 0) {
                    strStartXs.add(winWidth);
                } else {
                    strStartXs.add(stringWidth);
                    stringWidth = posX - stringWidth;
                }
                // In single-line mode the first wrap closes one frame, its height clipped to the
                // window, and the layout loop stops.
                if (isSingleLine) {//单行超出宽度，另起一帧
                    frames += 1;
                    if (winHeight < lineMax) {
                        strHeight.add(winHeight);
                        frameHeight.add(winHeight);
                    } else {
                        strHeight.add(lineMax);
                        frameHeight.add(lineMax);
                    }
                    lineMax = charAtrr.getFontSize() > lineMax ? charAtrr.getFontSize() : lineMax;
                    usedHeight = 0;
                    break;
                }
                // A line after others in the frame pushes the used height on, and closes the frame
                // if it no longer fits.
                if (usedHeight != 0) {
                    strHeight.add(lineMax);
                    nextHeight = usedHeight + lineMax + lineTween;
                    if (nextHeight > winHeight) {
                        frames += 1;
                        frameHeight.add(usedHeight);
                        nextHeight = 0;
                    }
                } else if (winHeight >= lineMax) {
                    strHeight.add(lineMax);
                    nextHeight = usedHeight + lineMax + lineTween;
                } else {
                    strHeight.add(winHeight);
                    frames += 1;
                    frameHeight.add(winHeight);
                    nextHeight = usedHeight;
                }
            } else {
                stringWidth = posX;
                nextHeight = usedHeight;
            }
            // Closes the frame early when another line of the current height plus spacing would
            // not fit.
            if (nextHeight != 0 && nextHeight + lineMax + lineTween > winHeight) {
                frames += 1;
                frameHeight.add(nextHeight);
                usedHeight = 0;
            } else {
                usedHeight = nextHeight;
            }
            lineMax = charAtrr.getFontSize() > lineMax ? charAtrr.getFontSize() : lineMax;
        }
        // The last line gets a frame height: its clipped line height if it starts the frame, else
        // used height plus line plus spacing capped at the window, e.g. 16 + 16 + 2 = 34 becomes
        // 32 for winHeight 32.
        if (stringWidth != 0) {//循环结束，记录最后一行
            strStartXs.add(stringWidth);
            if (usedHeight == 0) {
                if (winHeight < lineMax) {
                    strHeight.add(winHeight);
                    frameHeight.add(winHeight);
                } else {
                    strHeight.add(lineMax);
                    frameHeight.add(lineMax);
                }
            } else {
                strHeight.add(lineMax);
                int totalHeight = usedHeight + lineMax + lineTween;
                frameHeight.add(totalHeight > winHeight ? winHeight : totalHeight);
            }
            frames += 1;
        }
        /********start draw**********/
        int stringStartY = 0;
        // Background colour handed to FontLib.InitFrame each time a frame is started.
        long color565 = itemNode.getWindowColor();
        boolean init = true;
        int drawFrameIndex = 0;
        int drawStrIndex = 0;
        // 当前帧起始Y坐标
        int y = 0;
        int x = 0;
        Bitmap bitmapFrame = null;
        // Draw pass: repeats the layout walk, with drawStrIndex moving through the line lists and
        // drawFrameIndex through frameHeight; these indexes move only where the layout added
        // entries, which keeps get() within range.
        for (int i = 0, size = list.size(); i < size; i++) {
            CharAtrr charAtrr = list.get(i);
            if (init) {
                FontLib.InitFrame(winWidth, winHeight, color565);
                bitmapFrame = Bitmap.createBitmap(winWidth, winHeight, Bitmap.Config.ARGB_8888);
                // The first character sets up the first frame and places the first line by the
                // alignment rules.
                x = calculateX(hAlign, winWidth, strStartXs.get(drawStrIndex));
                stringStartY = calculateY(vAlign, winHeight, frameHeight.get(drawFrameIndex));
                y = stringStartY;
                init = false;
            }
            String s = charAtrr.getS();
            if (s.equals("\n")) {
                if (isSingleLine) {
                    s = "    ";
                } else {
                    // A newline moves to the next recorded line: x is realigned for its width and
                    // the row drops by the finished line's height plus spacing.
                    int lineHeight = strHeight.get(drawStrIndex);
                    ++drawStrIndex;
                    x = calculateX(hAlign, winWidth, strStartXs.get(drawStrIndex));
                    stringStartY += lineHeight + lineTween;
                    // Opens a new frame when the next line, measured from the current frame's start
                    // y, would no longer fit within this frame's recorded height.
                    if ((frameHeight.get(drawFrameIndex) - (stringStartY + strHeight.get(drawStrIndex) + lineTween - y)) < 0) {
                        drawFrameIndex += 1;
                        stringStartY = calculateY(vAlign, winHeight, frameHeight.get(drawFrameIndex));
                        y = stringStartY;
                        // The finished bitmap is passed to FontLib.SaveFrame, its scaled result
                        // from BitmapUtil is appended to bitmaps, and a new frame buffer and
                        // bitmap are started.
                        FontLib.SaveFrame(bitmapFrame, -16777216L);
                        bitmaps.add(BitmapUtil.getScaledBitmap(bitmapFrame, scaleRatio));
                        FontLib.InitFrame(winWidth, winHeight, color565);
                        bitmapFrame = Bitmap.createBitmap(winWidth, winHeight, Bitmap.Config.ARGB_8888);
                    }
                    continue;
                }
            }
            // ints[0] is the glyph code and ints[1] the x where the glyph ends.
            int[] ints = getStrCode(s, x, charAtrr.getFontSize());
            if ((winWidth - ints[1]) < 0) {
                int lineHeight = strHeight.get(drawStrIndex);
                ++drawStrIndex;
                // With no line records left the character is drawn at x 0 on the current row and
                // the pass ends.
                if (drawStrIndex >= strStartXs.size()) {
                    FontLib.SetDispPos(0, stringStartY);
                    // The byte packs the size code in the low bits and the font type times 16,
                    // e.g. 24 px (code 3) with type 2 gives 35.
                    FontLib.DispCharEx(ints[0], (byte) (conversFontSize(charAtrr.getFontSize()) + 16 * charAtrr.getFontType()), charAtrr.getFontColor(), 0L);
                    break;
                }
                int x2 = calculateX(hAlign, winWidth, strStartXs.get(drawStrIndex));
                stringStartY += lineHeight + lineTween;
                // Single-line mode always opens a new frame on a wrap; otherwise only when the
                // next line would pass the frame's recorded height.
                if (isSingleLine || ((frameHeight.get(drawFrameIndex) - (stringStartY + strHeight.get(drawStrIndex) + lineTween - y)) < 0)) {
                    drawFrameIndex += 1;
                    stringStartY = calculateY(vAlign, winHeight, frameHeight.get(drawFrameIndex));
                    y = stringStartY;
                    // new frame
                    FontLib.SaveFrame(bitmapFrame, -16777216L);
                    bitmaps.add(BitmapUtil.getScaledBitmap(bitmapFrame, scaleRatio));
                    FontLib.InitFrame(winWidth, winHeight, color565);
                    bitmapFrame = Bitmap.createBitmap(winWidth, winHeight, Bitmap.Config.ARGB_8888);
                    FontLib.SetDispPos(x2, stringStartY);
                    FontLib.DispCharEx(ints[0], (byte) (conversFontSize(charAtrr.getFontSize()) + 16 * charAtrr.getFontType()), charAtrr.getFontColor(), 0L);
                } else {
                    FontLib.SetDispPos(x2, stringStartY);
                    FontLib.DispCharEx(ints[0], (byte) (conversFontSize(charAtrr.getFontSize()) + 16 * charAtrr.getFontType()), charAtrr.getFontColor(), 0L);
                }
                // x continues after the wrapped character on its new line: the new line's start
                // plus the character's width.
                x = x2 + (ints[1] - x);
            } else {
                // The character fits, so it is drawn at the current x and x moves to its end.
                int ix = x;
                x = ints[1];
                FontLib.SetDispPos(ix, stringStartY);
                FontLib.DispCharEx(ints[0], (byte) (conversFontSize(charAtrr.getFontSize()) + 16 * charAtrr.getFontType()), charAtrr.getFontColor(), 0L);
            }
        }
        // The frame still open after the loop is saved the same way.
        FontLib.SaveFrame(bitmapFrame, -16777216L);
        bitmaps.add(BitmapUtil.getScaledBitmap(bitmapFrame, scaleRatio));
    }

    /**
     * One encoded byte is measured by FontLib's ASCII width for the size code; more bytes take a
     * square fontSize width, e.g. x 10 and size 16 give 26. If encoding throws, 0 is returned
     * instead of x.
     */
    private int getNextPosX(String text, int x, int fontSize) {
        int nextX = 0;
        try {
            byte[] bytes = String.valueOf(text).getBytes(FontLib.FONT_SETS.get(fontLib));
            if (bytes.length == 1) {
                nextX = x + FontLib.GetASCIIFontWidth(bytes[0], (byte) conversFontSize(fontSize));
            } else {
                nextX = x + fontSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nextX;
    }

    /**
     * Uses the same width rule as getNextPosX so the draw pass wraps where the layout did. A
     * double-byte code is the first byte shifted left 8, OR'd with the second byte masked to
     * 0–255; failure returns {0, 0}.
     */
    private int[] getStrCode(String text, int x, int fontSiz) {
        int[] code = new int[2];
        try {
            byte[] bytes = String.valueOf(text).getBytes(FontLib.FONT_SETS.get(fontLib));
            if (bytes.length == 1) {
                code[0] = bytes[0];
                code[1] = x + FontLib.GetASCIIFontWidth(bytes[0], (byte) conversFontSize(fontSiz));
            } else {
                int byte1 = bytes[0];
                int byte2 = bytes[1];
                code[0] = ((byte1 << 8) | (0xff & byte2));
                code[1] = x + fontSiz;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * startX is the line's width: in a 64-wide window a 40-wide line starts at 12 when centred and
     * 24 when right-aligned; any unknown alignment starts at 0, and a line wider than the window
     * gives a negative x.
     */
    private int calculateX(int hAlign, int winWidth, int startX) {
        int x = 0;
        switch (hAlign) {
            case 0: // 左对齐
                x = 0;
                break;
            case 1: // 居中
                x = (winWidth - startX) / 2;
                break;
            case 2: // 右对齐
                x = (winWidth - startX);
                break;
            default:
                break;
        }
        return x;
    }

    /**
     * Same rule with the frame's used height: a 16 px frame in a 32 px window starts at y 8 when
     * centred and 16 at the bottom.
     */
    private int calculateY(int vAlign, int winHeight, int stringHeight) {
        int y = 0;
        switch (vAlign) {
            case 0: // 顶部
                y = 0;
                break;
            case 1: // 居中
                y = (winHeight - stringHeight) / 2;
                break;
            case 2: // 底部
                y = (winHeight - stringHeight);
                break;
            default:
                break;
        }
        return y;
    }

    /**
     * 将字体像素大小转换为字库字号编码，未知大小按 16 处理
     */
    private int conversFontSize(int fontSize) {
        // Only the listed exact pixel sizes have their own codes 0 to 7, so a size like 20 maps to
        // the same code as 16, and every code stays below 16, clear of the font type bits.
        int size = 2;
        switch (fontSize) {
            case 8:
                size = 0;
                break;
            case 12:
                size = 1;
                break;
            case 16:
                size = 2;
                break;
            case 24:
                size = 3;
                break;
            case 32:
                size = 4;
                break;
            case 40:
                size = 5;
                break;
            case 48:
                size = 6;
                break;
            case 56:
                size = 7;
                break;
        }
        return size;
    }
}
