package com.solnetia.ledcenter3.utils;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a GIF (87a or 89a) into full-size frames. Each frame is the logical screen as it looks
 * after that image is drawn, with the disposal of the previous image applied, so the frames can be
 * shown one after another as they are.
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;
    /**
     * The data is not a GIF, or it is cut short before the first image.
     */
    public static final int STATUS_FORMAT_ERROR = 1;
    /**
     * There was no stream to read.
     */
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * LZW codes are at most 12 bits wide.
     */
    private static final int MAX_CODES = 4096;

    private static final int DISPOSE_NONE = 0;
    private static final int DISPOSE_KEEP = 1;
    private static final int DISPOSE_BACKGROUND = 2;
    private static final int DISPOSE_PREVIOUS = 3;

    /**
     * One decoded frame: the whole logical screen, and how long it stays, in milliseconds.
     */
    public static class GifFrame {
        public Bitmap image;
        public int delay;

        GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    private InputStream in;
    private int status;

    private int width;
    private int height;
    private int[] globalTable;
    private int backgroundIndex;

    // Graphic control extension of the next image
    private int disposal;
    private boolean transparency;
    private int transIndex;
    private int delay;

    // The screen as composed so far, and what it was before the last image was drawn
    private int[] screen;
    private int[] beforeLast;
    private int lastDisposal;
    private int lastX;
    private int lastY;
    private int lastW;
    private int lastH;
    private int lastBackground;

    private final List<GifFrame> frames = new ArrayList<>();

    /**
     * Reads a whole GIF and closes the stream.
     *
     * @return STATUS_OK (0), STATUS_FORMAT_ERROR or STATUS_OPEN_ERROR
     */
    public int read(InputStream is) {
        init();
        if (is == null) {
            status = STATUS_OPEN_ERROR;
            return status;
        }
        in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
        try {
            readHeader();
            if (status == STATUS_OK) {
                readContents();
            }
        } catch (IOException e) {
            // Data cut short: the frames completed so far are kept.
            status = frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (status == STATUS_OK && frames.isEmpty()) {
            status = STATUS_FORMAT_ERROR;
        }
        return status;
    }

    /**
     * The decoded frames in display order, or null when nothing was decoded.
     */
    public GifFrame[] getFrames() {
        if (frames.isEmpty()) {
            return null;
        }
        return frames.toArray(new GifFrame[0]);
    }

    /**
     * Delay of frame n in milliseconds, or -1 when there is no frame n.
     */
    public int getDelay(int n) {
        if (n < 0 || n >= frames.size()) {
            return -1;
        }
        return frames.get(n).delay;
    }

    private void init() {
        status = STATUS_OK;
        frames.clear();
        globalTable = null;
        screen = null;
        beforeLast = null;
        disposal = DISPOSE_NONE;
        transparency = false;
        delay = 0;
        lastDisposal = DISPOSE_NONE;
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Unsigned 16-bit value, least significant byte first.
     */
    private int readShort() throws IOException {
        int low = readByte();
        return low | (readByte() << 8);
    }

    private void readFully(byte[] buffer, int length) throws IOException {
        int n = 0;
        while (n < length) {
            int count = in.read(buffer, n, length - n);
            if (count < 0) {
                throw new EOFException();
            }
            n += count;
        }
    }

    /**
     * Colour table of size entries, as opaque ARGB.
     */
    private int[] readColorTable(int size) throws IOException {
        byte[] rgb = new byte[size * 3];
        readFully(rgb, rgb.length);
        // Always 256 entries, so an index beyond a short table reads as transparent black.
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            int r = rgb[i * 3] & 0xff;
            int g = rgb[i * 3 + 1] & 0xff;
            int b = rgb[i * 3 + 2] & 0xff;
            table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    /**
     * Signature, version and logical screen descriptor, then the global colour table.
     */
    private void readHeader() throws IOException {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) readByte());
        }
        if (!id.toString().startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        width = readShort();
        height = readShort();
        int packed = readByte();
        boolean globalTableFlag = (packed & 0x80) != 0;
        int globalTableSize = 2 << (packed & 0x07);
        backgroundIndex = readByte();
        readByte(); // pixel aspect ratio
        if (globalTableFlag) {
            globalTable = readColorTable(globalTableSize);
        }
        if (width <= 0 || height <= 0) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        screen = new int[width * height];
    }

    private void readContents() throws IOException {
        while (status == STATUS_OK) {
            int code = readByte();
            switch (code) {
                case 0x2C: // image descriptor
                    readImage();
                    break;
                case 0x21: // extension
                    int label = readByte();
                    if (label == 0xF9) {
                        readGraphicControl();
                    } else {
                        // Application (loop count), comment and plain text extensions are not
                        // needed for the frames.
                        readBlocks();
                    }
                    break;
                case 0x3B: // trailer
                    return;
                case 0x00: // stray block terminator
                    break;
                default:
                    status = frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
                    return;
            }
        }
    }

    private void readGraphicControl() throws IOException {
        readByte(); // block size, always 4
        int packed = readByte();
        disposal = (packed & 0x1C) >> 2;
        transparency = (packed & 0x01) != 0;
        // Stored in hundredths of a second
        delay = readShort() * 10;
        transIndex = readByte();
        readByte(); // block terminator
    }

    /**
     * Data sub-blocks up to the zero-length terminator, joined.
     */
    private byte[] readBlocks() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] block = new byte[255];
        int size;
        while ((size = readByte()) > 0) {
            readFully(block, size);
            out.write(block, 0, size);
        }
        return out.toByteArray();
    }

    private void readImage() throws IOException {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean localTableFlag = (packed & 0x80) != 0;
        boolean interlace = (packed & 0x40) != 0;
        int localTableSize = 2 << (packed & 0x07);

        int[] table = localTableFlag ? readColorTable(localTableSize) : globalTable;
        if (table == null) {
            // No colour table at all
            status = STATUS_FORMAT_ERROR;
            return;
        }
        int minCodeSize = readByte();
        byte[] data = readBlocks();

        byte[] pixels = new byte[iw * ih];
        int decoded = decodeLzw(minCodeSize, data, pixels);

        composeFrame(table, ix, iy, iw, ih, interlace, pixels, decoded);

        // The control extension applies to one image only.
        disposal = DISPOSE_NONE;
        transparency = false;
        delay = 0;
    }

    /**
     * Applies the previous image's disposal, draws this image over the screen and stores the
     * result as a frame.
     */
    private void composeFrame(int[] table, int ix, int iy, int iw, int ih, boolean interlace,
                              byte[] pixels, int decoded) {
        switch (lastDisposal) {
            case DISPOSE_BACKGROUND:
                fillRect(lastX, lastY, lastW, lastH, lastBackground);
                break;
            case DISPOSE_PREVIOUS:
                if (beforeLast != null) {
                    System.arraycopy(beforeLast, 0, screen, 0, screen.length);
                }
                break;
            default:
                break;
        }

        if (disposal == DISPOSE_PREVIOUS) {
            beforeLast = screen.clone();
        }

        int pass = 1;
        int inc = 8;
        int line = 0;
        for (int row = 0; row < ih; row++) {
            int y = row;
            if (interlace) {
                // Rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
                // every 2nd from 1.
                while (line >= ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            line = 4;
                            break;
                        case 3:
                            line = 2;
                            inc = 4;
                            break;
                        case 4:
                            line = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                y = line;
                line += inc;
            }
            int sy = iy + y;
            if (sy >= height) {
                continue;
            }
            int src = row * iw;
            int dst = sy * width;
            for (int x = 0; x < iw; x++, src++) {
                int sx = ix + x;
                if (sx >= width) {
                    break;
                }
                // Pixels the data did not reach, and transparent ones, leave the screen as is.
                if (src >= decoded) {
                    continue;
                }
                int index = pixels[src] & 0xff;
                if (transparency && index == transIndex) {
                    continue;
                }
                screen[dst + sx] = table[index];
            }
        }

        frames.add(new GifFrame(Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888), delay));

        lastDisposal = disposal;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        // Restoring to the background clears to transparent when the image had a transparent
        // colour, otherwise to the global background colour.
        if (transparency || globalTable == null) {
            lastBackground = 0;
        } else {
            lastBackground = globalTable[backgroundIndex];
        }
    }

    private void fillRect(int x, int y, int w, int h, int color) {
        int left = Math.min(x, width);
        int right = Math.min(x + w, width);
        int bottom = Math.min(y + h, height);
        for (int row = y; row < bottom; row++) {
            Arrays.fill(screen, row * width + left, row * width + right, color);
        }
    }

    /**
     * Variable-length LZW decoding of the image data into colour indices.
     *
     * @return number of pixels decoded, which is pixels.length unless the data ends early
     */
    private int decodeLzw(int minCodeSize, byte[] data, byte[] pixels) {
        if (minCodeSize < 1 || minCodeSize > 11) {
            return 0;
        }
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int available = clear + 2;
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;

        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }

        int oldCode = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int pos = 0;
        int out = 0;
        while (out < pixels.length) {
            while (bits < codeSize) {
                if (pos >= data.length) {
                    return out;
                }
                datum |= (data[pos++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & codeMask;
            datum >>= codeSize;
            bits -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                codeMask = (1 << codeSize) - 1;
                available = clear + 2;
                oldCode = -1;
                continue;
            }
            if (code == end || code > available) {
                break;
            }
            if (oldCode == -1) {
                pixels[out++] = suffix[code];
                oldCode = code;
                first = code;
                continue;
            }
            int inCode = code;
            int top = 0;
            if (code == available) {
                // The code being defined right now: the old string plus its own first index.
                stack[top++] = (byte) first;
                code = oldCode;
            }
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;

            if (available < MAX_CODES) {
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                if ((available & codeMask) == 0 && available < MAX_CODES) {
                    codeSize++;
                    codeMask += available;
                }
            }
            oldCode = inCode;

            while (top > 0 && out < pixels.length) {
                pixels[out++] = stack[--top];
            }
        }
        return out;
    }
}
