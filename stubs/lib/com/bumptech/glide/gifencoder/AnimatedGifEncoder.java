/*
 * Small stand-in replacement for Glide's gifencoder AnimatedGifEncoder (gifencoder-integration),
 * which no registry here serves. Written from its callers (utils.Text2ImageUtil): it encodes
 * android.graphics.Bitmap frames into an animated GIF89a with a median-cut palette per frame and
 * GIF LZW compression.
 */
package com.bumptech.glide.gifencoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimatedGifEncoder {

    private OutputStream out;
    private boolean started;
    private boolean firstFrame = true;
    private boolean sizeSet;
    private int width;
    private int height;
    /**
     * -1 writes no loop extension (play once), 0 loops forever, n > 0 repeats n times.
     */
    private int repeat = -1;
    /**
     * Frame delay in hundredths of a second.
     */
    private int delay;
    /**
     * Pixel sampling step of the palette search: 1 looks at every pixel, larger is faster.
     */
    private int sample = 10;
    /**
     * The colour shown as transparent, or null for none.
     */
    private Integer transparent;

    /**
     * Starts a GIF written to the given stream. The stream is not closed by finish.
     */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            return false;
        }
        started = true;
        return true;
    }

    /**
     * @param iter number of times the frames repeat, 0 for ever; -1 (the default) plays once
     */
    public void setRepeat(int iter) {
        if (iter >= 0) {
            repeat = iter;
        }
    }

    /**
     * @param ms delay of each following frame in milliseconds
     */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    /**
     * @param quality 1 (best, every pixel sampled) and up; 10 is the default
     */
    public void setQuality(int quality) {
        sample = quality < 1 ? 1 : quality;
    }

    /**
     * The palette colour closest to this ARGB colour becomes transparent in the following
     * frames, and fully transparent pixels take it too.
     */
    public void setTransparent(int color) {
        transparent = color;
    }

    /**
     * Sets the image size. Without it the first frame gives the size; other frames are drawn at
     * the top left and cut or padded to it.
     */
    public void setSize(int w, int h) {
        if (started && !firstFrame) {
            return;
        }
        width = w < 1 ? 320 : w;
        height = h < 1 ? 240 : h;
        sizeSet = true;
    }

    public boolean addFrame(Bitmap im) {
        if (im == null || !started) {
            return false;
        }
        try {
            if (!sizeSet) {
                setSize(im.getWidth(), im.getHeight());
            }
            int[] pixels = getImagePixels(im);
            List<Integer> palette = buildPalette(pixels);
            int[] colors = new int[256];
            for (int i = 0; i < palette.size(); i++) {
                colors[i] = palette.get(i);
            }
            int transIndex = transparent == null ? -1 : findClosest(colors, palette.size(), transparent & 0xFFFFFF);
            byte[] indexed = mapPixels(pixels, colors, palette.size(), transIndex);

            if (firstFrame) {
                writeLogicalScreenDescriptor();
                writePalette(colors);
                if (repeat >= 0) {
                    writeNetscapeExt();
                }
            }
            writeGraphicControlExt(transIndex);
            writeImageDescriptor();
            if (!firstFrame) {
                writePalette(colors);
            }
            new LzwEncoder(indexed).encode(out);
            firstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the trailer and flushes the stream.
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
            firstFrame = true;
        }
    }

    private int[] getImagePixels(Bitmap im) {
        int w = Math.min(width, im.getWidth());
        int h = Math.min(height, im.getHeight());
        int[] pixels = new int[width * height];
        im.getPixels(pixels, 0, width, 0, 0, w, h);
        return pixels;
    }

    /**
     * The frame's own colours when there are at most 256 of them, otherwise a median-cut palette
     * of 256 colours over the sampled pixels.
     */
    private List<Integer> buildPalette(int[] pixels) {
        Map<Integer, int[]> counts = new HashMap<>();
        for (int i = 0; i < pixels.length; i += sample) {
            int rgb = visibleRgb(pixels[i]);
            int[] count = counts.get(rgb);
            if (count == null) {
                counts.put(rgb, new int[]{1});
            } else {
                count[0]++;
            }
        }
        if (counts.size() > 256 && sample > 1) {
            // Sampling can skip rare colours; an exact palette is still possible only if they fit.
            counts.clear();
            for (int pixel : pixels) {
                int rgb = visibleRgb(pixel);
                int[] count = counts.get(rgb);
                if (count == null) {
                    counts.put(rgb, new int[]{1});
                } else {
                    count[0]++;
                }
            }
        }
        List<int[]> entries = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : counts.entrySet()) {
            entries.add(new int[]{e.getKey(), e.getValue()[0]});
        }
        List<Integer> palette = new ArrayList<>();
        if (entries.size() <= 256) {
            for (int[] e : entries) {
                palette.add(e[0]);
            }
            return palette;
        }
        List<List<int[]>> boxes = new ArrayList<>();
        boxes.add(entries);
        while (boxes.size() < 256) {
            int best = -1;
            int bestRange = 0;
            for (int i = 0; i < boxes.size(); i++) {
                List<int[]> box = boxes.get(i);
                if (box.size() < 2) {
                    continue;
                }
                int range = channelRange(box)[1];
                if (range > bestRange) {
                    bestRange = range;
                    best = i;
                }
            }
            if (best < 0) {
                break;
            }
            List<int[]> box = boxes.remove(best);
            final int shift = channelRange(box)[0];
            Collections.sort(box, new Comparator<int[]>() {
                @Override
                public int compare(int[] a, int[] b) {
                    return ((a[0] >> shift) & 0xFF) - ((b[0] >> shift) & 0xFF);
                }
            });
            long total = 0;
            for (int[] e : box) {
                total += e[1];
            }
            long half = 0;
            int cut = 1;
            for (int i = 0; i < box.size() - 1; i++) {
                half += box.get(i)[1];
                cut = i + 1;
                if (half * 2 >= total) {
                    break;
                }
            }
            boxes.add(new ArrayList<>(box.subList(0, cut)));
            boxes.add(new ArrayList<>(box.subList(cut, box.size())));
        }
        for (List<int[]> box : boxes) {
            long r = 0, g = 0, b = 0, n = 0;
            for (int[] e : box) {
                r += (long) ((e[0] >> 16) & 0xFF) * e[1];
                g += (long) ((e[0] >> 8) & 0xFF) * e[1];
                b += (long) (e[0] & 0xFF) * e[1];
                n += e[1];
            }
            palette.add((int) ((r / n) << 16 | (g / n) << 8 | (b / n)));
        }
        return palette;
    }

    /**
     * @return the shift (16 red, 8 green, 0 blue) of the channel with the widest spread, and
     *         that spread
     */
    private static int[] channelRange(List<int[]> box) {
        int[] min = {255, 255, 255};
        int[] max = {0, 0, 0};
        for (int[] e : box) {
            for (int c = 0; c < 3; c++) {
                int v = (e[0] >> (16 - 8 * c)) & 0xFF;
                min[c] = Math.min(min[c], v);
                max[c] = Math.max(max[c], v);
            }
        }
        int best = 0;
        for (int c = 1; c < 3; c++) {
            if (max[c] - min[c] > max[best] - min[best]) {
                best = c;
            }
        }
        return new int[]{16 - 8 * best, max[best] - min[best]};
    }

    /**
     * RGB of a pixel; a fully transparent pixel counts as the transparent colour when one is set.
     */
    private int visibleRgb(int argb) {
        if (transparent != null && (argb >>> 24) == 0) {
            return transparent & 0xFFFFFF;
        }
        return argb & 0xFFFFFF;
    }

    private byte[] mapPixels(int[] pixels, int[] colors, int count, int transIndex) {
        byte[] indexed = new byte[pixels.length];
        Map<Integer, Integer> cache = new HashMap<>();
        for (int i = 0; i < pixels.length; i++) {
            if (transIndex >= 0 && (pixels[i] >>> 24) == 0) {
                indexed[i] = (byte) transIndex;
                continue;
            }
            int rgb = pixels[i] & 0xFFFFFF;
            Integer index = cache.get(rgb);
            if (index == null) {
                index = findClosest(colors, count, rgb);
                cache.put(rgb, index);
            }
            indexed[i] = (byte) index.intValue();
        }
        return indexed;
    }

    private static int findClosest(int[] colors, int count, int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            int dr = r - ((colors[i] >> 16) & 0xFF);
            int dg = g - ((colors[i] >> 8) & 0xFF);
            int db = b - (colors[i] & 0xFF);
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
                if (d == 0) {
                    break;
                }
            }
        }
        return best;
    }

    private void writeLogicalScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries, 8 bits per primary
        out.write(0x80 | 0x70 | 7);
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    private void writeNetscapeExt() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControlExt(int transIndex) throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // disposal 2 (restore to background) when the frame has transparent pixels, else 0
        int packed = transIndex >= 0 ? (2 << 2) | 1 : 0;
        out.write(packed);
        writeShort(delay);
        out.write(transIndex >= 0 ? transIndex : 0);
        out.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // the first frame uses the global table, later frames a local table of 256 entries
        out.write(firstFrame ? 0 : 0x80 | 7);
    }

    private void writePalette(int[] colors) throws IOException {
        for (int color : colors) {
            out.write((color >> 16) & 0xFF);
            out.write((color >> 8) & 0xFF);
            out.write(color & 0xFF);
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    /**
     * GIF variable-length LZW for 8-bit indices, written as data sub-blocks.
     */
    private static class LzwEncoder {
        private static final int MIN_CODE_SIZE = 8;
        private static final int MAX_CODE = 4095;

        private final byte[] pixels;
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();
        private int bitBuffer;
        private int bitCount;

        LzwEncoder(byte[] pixels) {
            this.pixels = pixels;
        }

        void encode(OutputStream os) throws IOException {
            int clearCode = 1 << MIN_CODE_SIZE;
            int endCode = clearCode + 1;
            Map<Integer, Integer> table = new HashMap<>();
            int codeSize = MIN_CODE_SIZE + 1;
            int nextCode = endCode + 1;

            writeCode(clearCode, codeSize);
            int prefix = pixels.length > 0 ? pixels[0] & 0xFF : -1;
            for (int i = 1; i < pixels.length; i++) {
                int c = pixels[i] & 0xFF;
                int key = (prefix << 8) | c;
                Integer code = table.get(key);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                writeCode(prefix, codeSize);
                if (nextCode <= MAX_CODE) {
                    table.put(key, nextCode++);
                    if (nextCode > (1 << codeSize) && codeSize < 12) {
                        codeSize++;
                    }
                } else {
                    writeCode(clearCode, codeSize);
                    table.clear();
                    codeSize = MIN_CODE_SIZE + 1;
                    nextCode = endCode + 1;
                }
                prefix = c;
            }
            if (prefix >= 0) {
                writeCode(prefix, codeSize);
            }
            writeCode(endCode, codeSize);
            if (bitCount > 0) {
                data.write(bitBuffer & 0xff);
            }

            os.write(MIN_CODE_SIZE);
            byte[] bytes = data.toByteArray();
            for (int pos = 0; pos < bytes.length; pos += 255) {
                int n = Math.min(255, bytes.length - pos);
                os.write(n);
                os.write(bytes, pos, n);
            }
            os.write(0);
        }

        private void writeCode(int code, int size) {
            bitBuffer |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                data.write(bitBuffer & 0xff);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
        }
    }
}
