/*
 * Stateless static helpers: asset path constants, fixed-width uppercase hex formatting, reading a
 * whole stream into a byte array, tinting a TextView's right-hand marker, and turning a font
 * bitmask into size labels. The methods share no state and can be called in any order.
 */
package com.solnetia.ledcenter3.utils;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CommonUtil {
    public static final String ASSETS_HEADER = "file:///android_asset/";
    public static final String RANDOM = "random";
    public static final String ASSETS_PICS = "pics";
    public static final String ASSETS_PICS_BORDER = "pics/Border/";
    public static final String CROSS_GIF_HEADER = ASSETS_HEADER + "pics/cross_gif/";

    /**
     * Pads with leading zeros or keeps only the last length digits, e.g. toHex(255, 4) gives
     * "00FF" and toHex(0x12345, 4) gives "2345"; negative values start from the eight-digit
     * two's-complement form.
     */
    public static String toHex(int value, int length) {
        String hexStr = Integer.toHexString(value).toUpperCase();
        if (hexStr.length() < length) {
            int add = length - hexStr.length();
            for (int i = 0; i < add; i++) {
                hexStr = "0" + hexStr;
            }
        } else if (hexStr.length() > length) {
            hexStr = hexStr.substring(hexStr.length() - length);
        }
        return hexStr;
    }

    public static byte[] streamToBytes(InputStream in) throws IOException,
            OutOfMemoryError {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = 0;
        // Copies in 1024-byte chunks until read returns -1, so the whole stream is held in memory.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        try {
            // A failure to close is only printed, so the bytes already read are still returned.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    public static void setLabelColor(int color, TextView tv) {
        GradientDrawable drawable = (GradientDrawable) tv.getResources().getDrawable(R.drawable.rect_color_select);
        // mutate gives this drawable its own state, so setColor does not recolour other users of
        // the same resource.
        drawable.mutate();
        drawable.setColor(color);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Each of the low eight bits, from lowest to highest, adds one size from 8 to 56 in ascending
     * order; e.g. 0x05 gives ["8", "16"], 0 gives an empty list, and higher bits are ignored.
     */
    public static List<String> getFontLibrary(int selectFontLibrary) {
        List<String> fontLibrary = new ArrayList<>();
        if ((selectFontLibrary & 0x01) != 0) {
            fontLibrary.add(String.valueOf(8));
        }
        if ((selectFontLibrary & 0x02) != 0) {
            fontLibrary.add(String.valueOf(12));
        }
        if ((selectFontLibrary & 0x04) != 0) {
            fontLibrary.add(String.valueOf(16));
        }
        if ((selectFontLibrary & 0x08) != 0) {
            fontLibrary.add(String.valueOf(24));
        }
        if ((selectFontLibrary & 0x10) != 0) {
            fontLibrary.add(String.valueOf(32));
        }
        if ((selectFontLibrary & 0x20) != 0) {
            fontLibrary.add(String.valueOf(40));
        }
        if ((selectFontLibrary & 0x40) != 0) {
            fontLibrary.add(String.valueOf(48));
        }
        if ((selectFontLibrary & 0x80) != 0) {
            fontLibrary.add(String.valueOf(56));
        }
        return fontLibrary;
    }
}
