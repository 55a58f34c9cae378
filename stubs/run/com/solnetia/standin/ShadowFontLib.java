/*
 * Stand-in for the missing native font library `font-lib` behind com.solnetia.cpower8200.FontLib: a Robolectric
 * shadow (registered with shadows= and instrumentedPackages= in src/test/resources/robolectric.properties) that
 * does the library's work in Java. Robolectric makes System.loadLibrary a no-op in instrumented classes, so FontLib's
 * own static block runs and fills FONT_SETS. It keeps one frame (width, height, background) and a
 * display position, and renders the card's dot-matrix characters into it with java.awt TrueType fonts, without
 * anti-aliasing, as an LED frame has no partial pixels. SaveFrame copies the frame into an Android Bitmap.
 *
 * Font byte (see TxtSurfaceView.conversFontSize and Text2ImageUtil): low nibble = size code 0..7 for 8, 12, 16, 24,
 * 32, 40, 48, 56 pixel high characters, high nibble = font type (0 = default, n = n-th entry of the screen's font
 * list). Character cells are fixed: a single-byte code is half as wide as it is high, a double-byte code is square,
 * which is what the callers assume when they advance by fontSize / 2 or fontSize.
 * Character codes come in the card's encoding (FontLib.FONT_SETS of the encode given to InitFontLibEx): one byte as
 * a signed byte, or two bytes as (lead << 8) | (trail & 0xFF), so a lead byte of 0x80 or more gives a negative int.
 */
package com.solnetia.standin;

import android.graphics.Bitmap;

import com.solnetia.cpower8200.FontLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(value = FontLib.class, isInAndroidSdk = false)
public class ShadowFontLib {

    /** Pixel height of each size code (the low nibble of the font byte). */
    private static final int[] HEIGHTS = {8, 12, 16, 24, 32, 40, 48, 56};

    /** An ideograph's em box reaches 0.12 em below the baseline. */
    private static final float IDEOGRAPHIC_DESCENT = 0.12f;

    private static final FontRenderContext FRC = new FontRenderContext(null, false, false);

    /** The current frame; a new InitFrame replaces it, so each call works on the one it read. */
    private static final class Frame {
        final int width;
        final int height;
        final int[] pixels;

        Frame(int width, int height, int background) {
            this.width = width;
            this.height = height;
            this.pixels = new int[width * height];
            Arrays.fill(pixels, background);
        }
    }

    private static volatile Frame frame;
    private static volatile int dispX;
    private static volatile int dispY;
    private static volatile int encode = FontLib.FONTLIB_GB2312;
    private static volatile Charset charset = Charset.forName("GB2312");
    /** Font families of the font types 1.. (the screen's matrix font names); type 0 is the default face. */
    private static volatile String[] typeFamilies = new String[0];

    /** Faces for half-width cells, then for square cells, each tried in order for a character it can draw. */
    private static List<Font> narrowFaces;
    private static List<Font> wideFaces;

    /** Loads the library with the GB2312 set and no extra fonts; returns the number of fonts, as InitFontLibEx. */
    @Implementation
    protected static int InitFontLib(String apppath) {
        return InitFontLibEx(apppath, FontLib.FONTLIB_GB2312, null);
    }

    /**
     * Selects the character set by its encode code (ScreenNode.fontLibraryEncode, a FontLib.FONTLIB_* value) and
     * the fonts of the font types. Encode 1 names its matrix fonts in fontname ("楷体,隶书,..."), font type n
     * being the n-th name; encode 4 has one font per .lmf file in apppath (MyApplication.FMD_DIR), the first being
     * the default. Returns the number of fonts, which is the length of the editor's font list for that encode.
     */
    @Implementation
    protected static int InitFontLibEx(String apppath, byte fonttype, String fontname) {
        encode = fonttype;
        charset = Charset.forName(FontLib.FONT_SETS.get(fonttype, "ASCII"));
        if (fonttype == FontLib.FONTLIB_GB2312 && fontname != null && !fontname.isEmpty()) {
            typeFamilies = fontname.split(",");
            return typeFamilies.length + 1;
        }
        typeFamilies = new String[0];
        if (fonttype == FontLib.FONTLIB_ASCIIEX) {
            // The .lmf glyph layout is the card maker's own; those fonts are drawn with the default face.
            File[] files = apppath == null ? null : new File(apppath).listFiles();
            int count = 0;
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().toLowerCase().endsWith(".lmf")) {
                        count++;
                    }
                }
            }
            return Math.max(count, 1);
        }
        return 1;
    }

    /** Width of one character: half the height for a single-byte code, the height for a double-byte one. */
    @Implementation
    protected static int GetFontWidth(int str, byte fonttype) {
        int height = heightOf(fonttype);
        return isSingleByte(str) ? height / 2 : height;
    }

    /** Glyph of one character as rows of (width + 7) / 8 bytes, the leftmost pixel in the high bit; 1 = lit. */
    @Implementation
    protected static byte[] getFontMatrix(int str, byte fonttype) {
        int height = heightOf(fonttype);
        int width = GetFontWidth(str, fonttype);
        boolean[] glyph = renderGlyph(str, fonttype, width, height);
        int rowBytes = (width + 7) / 8;
        byte[] matrix = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (glyph[y * width + x]) {
                    matrix[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return matrix;
    }

    @Implementation
    protected static int GetASCIIFontWidth(int charcode, byte fonttype) {
        return heightOf(fonttype) / 2;
    }

    /** Width of the first len bytes of str, or of the bytes up to the first 0 when len is negative. */
    @Implementation
    protected static int GetStringWidth(byte[] str, int len, byte fonttype) {
        int width = 0;
        for (int code : codes(str, len)) {
            width += GetFontWidth(code, fonttype);
        }
        return width;
    }

    /** Starts a new frame filled with the ARGB colour (FontLib calls it handle); the display position goes to 0,0. */
    @Implementation
    protected static int InitFrame(int width, int height, long color) {
        frame = new Frame(width, height, (int) color);
        dispX = 0;
        dispY = 0;
        return 0;
    }

    /** Sets the top left corner of the next character's cell. */
    @Implementation
    protected static int SetDispPos(int x, int y) {
        dispX = x;
        dispY = y;
        return 0;
    }

    /**
     * Draws one character at the display position in the ARGB colour (FontLib calls it frame), lighting only the
     * glyph's pixels (colorMode 0, the only mode the callers use), and moves the position past it. Returns its width.
     */
    @Implementation
    protected static int DispCharEx(int str, byte fonttype, long color, long colorMode) {
        Frame target = frame;
        int height = heightOf(fonttype);
        int width = GetFontWidth(str, fonttype);
        int left = dispX;
        int top = dispY;
        if (target != null) {
            boolean[] glyph = renderGlyph(str, fonttype, width, height);
            for (int y = 0; y < height; y++) {
                int fy = top + y;
                if (fy < 0 || fy >= target.height) {
                    continue;
                }
                for (int x = 0; x < width; x++) {
                    int fx = left + x;
                    if (fx >= 0 && fx < target.width && glyph[y * width + x]) {
                        target.pixels[fy * target.width + fx] = (int) color;
                    }
                }
            }
        }
        dispX = left + width;
        return width;
    }

    /** Draws the characters of str up to its first 0 byte from the display position on; returns the width drawn. */
    @Implementation
    protected static int DispString(byte[] str, byte fonttype, long color) {
        int width = 0;
        for (int code : codes(str, -1)) {
            width += DispCharEx(code, fonttype, color, 0);
        }
        return width;
    }

    /**
     * Copies the frame into writtenBitmap (its top left part where the sizes differ), each pixel taking the alpha
     * bits of the second argument (FontLib calls it frame; the callers pass 0xFF000000, opaque).
     */
    @Implementation
    protected static int SaveFrame(Bitmap writtenBitmap, long alpha) {
        Frame source = frame;
        if (source == null || writtenBitmap == null) {
            return -1;
        }
        int width = Math.min(source.width, writtenBitmap.getWidth());
        int height = Math.min(source.height, writtenBitmap.getHeight());
        int alphaBits = (int) alpha & 0xFF000000;
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                row[x] = (source.pixels[y * source.width + x] & 0x00FFFFFF) | alphaBits;
            }
            writtenBitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        return 0;
    }

    private static int heightOf(byte fonttype) {
        int size = fonttype & 0x0F;
        return size < HEIGHTS.length ? HEIGHTS[size] : HEIGHTS[2];
    }

    /** A code from -128 to 255 is one byte (callers pass single bytes signed); anything else is lead and trail. */
    private static boolean isSingleByte(int code) {
        return code >= -128 && code <= 0xFF;
    }

    /** Splits encoded bytes into character codes, built as the callers build them. */
    private static List<Integer> codes(byte[] str, int len) {
        List<Integer> codes = new ArrayList<>();
        int end = len < 0 ? str.length : Math.min(len, str.length);
        for (int i = 0; i < end; i++) {
            int b = str[i] & 0xFF;
            if (len < 0 && b == 0) {
                break;
            }
            if (isLeadByte(b) && i + 1 < end) {
                codes.add((str[i] << 8) | (str[i + 1] & 0xFF));
                i++;
            } else {
                codes.add((int) str[i]);
            }
        }
        return codes;
    }

    private static boolean isLeadByte(int b) {
        switch (encode) {
            case FontLib.FONTLIB_ASCII:
            case FontLib.FONTLIB_ASCIIEX:
                return false;
            case FontLib.FONTLIB_SJIS:
                return (b >= 0x81 && b <= 0x9F) || (b >= 0xE0 && b <= 0xFC);
            default:
                return b >= 0x81 && b <= 0xFE;
        }
    }

    /** Lit pixels (row by row) of the character's width x height cell. */
    private static boolean[] renderGlyph(int code, byte fonttype, int width, int height) {
        boolean[] glyph = new boolean[width * height];
        boolean single = isSingleByte(code);
        byte[] bytes = single ? new byte[]{(byte) code} : new byte[]{(byte) (code >> 8), (byte) code};
        String text = new String(bytes, charset);
        if (text.isEmpty()) {
            return glyph;
        }
        int codePoint = text.codePointAt(0);
        if (codePoint == 0xFFFD || Character.isWhitespace(codePoint) || Character.isISOControl(codePoint)) {
            return glyph;
        }
        String ch = new String(Character.toChars(codePoint));
        Font font = faceFor(codePoint, (fonttype >> 4) & 0x0F, single);
        int baseline;
        if (single) {
            // Half-width: the face's ascent plus descent fills the cell height.
            LineMetrics metrics = font.deriveFont((float) height).getLineMetrics(ch, FRC);
            float size = height * height / (metrics.getAscent() + metrics.getDescent());
            font = font.deriveFont(size);
            baseline = Math.round(metrics.getAscent() * size / height);
        } else {
            // Square: the ideographic em box fills the cell.
            font = font.deriveFont((float) height);
            baseline = height - Math.round(height * IDEOGRAPHIC_DESCENT);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g.setFont(font);
        g.setColor(Color.WHITE);
        int advance = g.getFontMetrics().stringWidth(ch);
        g.drawString(ch, (width - advance) / 2, baseline);
        g.dispose();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                glyph[y * width + x] = (image.getRGB(x, y) & 0x00FFFFFF) != 0;
            }
        }
        return glyph;
    }

    /** The font type's own family when this machine has it, else the first default face that has the character. */
    private static Font faceFor(int codePoint, int type, boolean single) {
        String[] families = typeFamilies;
        if (type >= 1 && type <= families.length) {
            Font named = new Font(families[type - 1].trim(), Font.PLAIN, 1);
            // An unknown family comes back as the logical Dialog font.
            if (!Font.DIALOG.equals(named.getFamily()) && named.canDisplay(codePoint)) {
                return named;
            }
        }
        List<Font> faces = single ? narrowFaces() : wideFaces();
        for (Font face : faces) {
            if (face.canDisplay(codePoint)) {
                return face;
            }
        }
        return faces.get(0);
    }

    private static synchronized List<Font> narrowFaces() {
        if (narrowFaces == null) {
            narrowFaces = loadFaces(Font.MONOSPACED, "fonts/DroidSansMono.ttf", "fonts/DroidSansFallback.ttf",
                    "fonts/NanumGothic.ttf");
        }
        return narrowFaces;
    }

    private static synchronized List<Font> wideFaces() {
        if (wideFaces == null) {
            wideFaces = loadFaces(Font.DIALOG, "fonts/DroidSansFallback.ttf", "fonts/NanumGothic.ttf",
                    "fonts/DroidSansMono.ttf");
        }
        return wideFaces;
    }

    /**
     * TrueType faces from the class path (Robolectric's nativeruntime-dist-compat ships the Android fonts: Droid
     * Sans Mono, Droid Sans Fallback for Chinese and Japanese, Nanum Gothic for Korean), then the JDK's logical font.
     */
    private static List<Font> loadFaces(String logical, String... resources) {
        List<Font> faces = new ArrayList<>();
        for (String resource : resources) {
            try (InputStream in = ShadowFontLib.class.getClassLoader().getResourceAsStream(resource)) {
                if (in != null) {
                    faces.add(Font.createFont(Font.TRUETYPE_FONT, in));
                }
            } catch (IOException | FontFormatException e) {
                e.printStackTrace();
            }
        }
        faces.add(new Font(logical, Font.PLAIN, 1));
        return faces;
    }
}
