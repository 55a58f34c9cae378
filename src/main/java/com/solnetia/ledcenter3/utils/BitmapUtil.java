package com.solnetia.ledcenter3.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solnetia.ledcenter3.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap helpers: fitting pictures into windows (center, scale, stretch, tiled, the Android form of
 * protocolAndroid.ImageUtil), scaling LED frames for the previews, and the colourful-text masks.
 * Every method returns a new, mutable bitmap.
 */
public class BitmapUtil {

    /**
     * Picked images larger than this on their longer side are scaled down when copied.
     */
    private static final int MAX_IMAGE_SIDE = 1024;

    /**
     * Copied file names keep at most this many trailing characters, as the crop targets do.
     */
    private static final int MAX_NAME_LENGTH = 20;

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Copies a picked image into MyApplication.ImageDir. A GIF is copied byte for byte, so all its
     * frames are kept; another image is scaled down to at most MAX_IMAGE_SIDE on its longer side
     * and written as PNG when its name ends in .png, as JPEG otherwise.
     *
     * @return the path of the copy, or null when the source cannot be read or the copy written
     */
    public static String scaleSelectImage(String srcPath) {
        if (srcPath == null) {
            return null;
        }
        File src = new File(srcPath);
        if (!src.isFile()) {
            return null;
        }
        File dir = new File(MyApplication.ImageDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = src.getName();
        if (name.length() > MAX_NAME_LENGTH) {
            name = name.substring(name.length() - MAX_NAME_LENGTH);
        }
        File dest = new File(dir, name);
        try {
            boolean sameFile = dest.getCanonicalPath().equals(src.getCanonicalPath());
            if (name.toLowerCase().endsWith(".gif")) {
                if (!sameFile) {
                    FileUtil.copyFile(src, dest);
                }
                return dest.getAbsolutePath();
            }

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            if (longer <= MAX_IMAGE_SIDE) {
                if (!sameFile) {
                    FileUtil.copyFile(src, dest);
                }
                return dest.getAbsolutePath();
            }

            // Decode at the largest power-of-two reduction that stays above the limit, then scale
            // to it exactly.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (longer / (options.inSampleSize * 2) >= MAX_IMAGE_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded = BitmapFactory.decodeFile(srcPath, options);
            if (decoded == null) {
                return null;
            }
            float ratio = (float) MAX_IMAGE_SIDE / Math.max(decoded.getWidth(), decoded.getHeight());
            Bitmap scaled = stretchTo(decoded, Math.max(1, Math.round(decoded.getWidth() * ratio)),
                    Math.max(1, Math.round(decoded.getHeight() * ratio)), true);
            decoded.recycle();

            String lower = name.toLowerCase();
            Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG;
            OutputStream out = new FileOutputStream(dest);
            try {
                if (!scaled.compress(format, 90, out)) {
                    return null;
                }
            } finally {
                out.close();
                scaled.recycle();
            }
            return dest.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales a frame by ratio with filtering, for previews drawn at phone resolution.
     */
    public static Bitmap getScaledBitmap(Bitmap src, float ratio) {
        int w = Math.max(1, Math.round(src.getWidth() * ratio));
        int h = Math.max(1, Math.round(src.getHeight() * ratio));
        return stretchTo(src, w, h, true);
    }

    /**
     * Enlarges a dot-matrix frame by a whole factor without filtering, so every LED pixel becomes a
     * sharp ratio x ratio block.
     */
    public static Bitmap getScaledBitmapMatrix(Bitmap src, int ratio) {
        return stretchTo(src, src.getWidth() * ratio, src.getHeight() * ratio, false);
    }

    /**
     * Turns a frame rendered as light text on black into the colourful-text mask: opaque black
     * where the background is, transparent where the text is. Drawn over a picture or GIF frame,
     * the mask lets the picture show only through the letters.
     *
     * @param adjust true gives a hard mask (a pixel is text when its brightest channel is at least
     *               half), as the LED card shows it; false keeps the anti-aliased edges as partial
     *               transparency, for the previews
     */
    public static Bitmap getColorFulBmg(Bitmap src, boolean adjust) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int light = Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p)));
            // Fully transparent pixels count as background.
            light = light * Color.alpha(p) / 255;
            int alpha;
            if (adjust) {
                alpha = light >= 128 ? 0 : 255;
            } else {
                alpha = 255 - light;
            }
            pixels[i] = alpha << 24;
        }
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mask.setPixels(pixels, 0, w, 0, 0, w, h);
        return mask;
    }

    /**
     * getColorFulBmg, then getScaledBitmap by ratio.
     */
    public static Bitmap getColorFulBmgScaled(Bitmap src, float ratio, boolean adjust) {
        Bitmap mask = getColorFulBmg(src, adjust);
        Bitmap scaled = getScaledBitmap(mask, ratio);
        mask.recycle();
        return scaled;
    }

    /**
     * Fills the text of every text frame with every frame of a GIF. The result holds, for each
     * text frame in turn, one frame per GIF frame: the GIF frame fitted to w x h (as zoomImage)
     * with everything but the text blacked out.
     *
     * @param gifPath an asset path starting with "pics", or a file path
     * @return the frames, empty when the GIF cannot be decoded
     */
    public static List<Bitmap> getColorGif(Context context, List<Bitmap> textFrames, int w, int h,
                                           String gifPath, boolean adjust) throws IOException {
        InputStream in;
        if (gifPath.startsWith(CommonUtil.ASSETS_PICS)) {
            in = context.getAssets().open(gifPath);
        } else {
            in = new FileInputStream(gifPath);
        }
        GifDecoder decoder = new GifDecoder();
        List<Bitmap> result = new ArrayList<>();
        if (decoder.read(in) != GifDecoder.STATUS_OK) {
            return result;
        }
        GifDecoder.GifFrame[] gifFrames = decoder.getFrames();
        List<Bitmap> fitted = new ArrayList<>();
        for (GifDecoder.GifFrame frame : gifFrames) {
            fitted.add(zoomImage(frame.image, w, h));
        }
        for (Bitmap text : textFrames) {
            Bitmap mask = getColorFulBmg(text, adjust);
            for (Bitmap background : fitted) {
                Bitmap target = background.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(target);
                canvas.drawBitmap(mask, null, new Rect(0, 0, w, h), null);
                result.add(target);
            }
            mask.recycle();
        }
        return result;
    }

    /**
     * Fits src into w x h keeping its aspect ratio, centred on black (the bars stay black).
     */
    public static Bitmap zoomImage(Bitmap src, int w, int h) {
        Bitmap target = blackBitmap(w, h);
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        Rect dst;
        if ((float) srcW / w > (float) srcH / h) {
            // Width decides; bars above and below
            int scaledH = Math.round(srcH * ((float) w / srcW));
            int y = (h - scaledH) / 2;
            dst = new Rect(0, y, w, y + scaledH);
        } else {
            int scaledW = Math.round(srcW * ((float) h / srcH));
            int x = (w - scaledW) / 2;
            dst = new Rect(x, 0, x + scaledW, h);
        }
        new Canvas(target).drawBitmap(src, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return target;
    }

    /**
     * Item picture, scale type 0: unscaled and centred; a larger picture is cropped to its middle.
     * Paths starting with "pics" are assets.
     *
     * @return the w x h bitmap, or null when the picture cannot be read
     */
    public static Bitmap center(Context context, String path, int w, int h) {
        return center(decode(context, path), w, h);
    }

    /**
     * Item picture, scale type 1: fitted keeping the aspect ratio (as zoomImage).
     */
    public static Bitmap scale(Context context, String path, int w, int h) {
        Bitmap src = decode(context, path);
        return src == null ? null : zoomImage(src, w, h);
    }

    /**
     * Item picture, scale type 2: stretched to w x h.
     */
    public static Bitmap stretch(Context context, String path, int w, int h) {
        Bitmap src = decode(context, path);
        return src == null ? null : stretchTo(src, w, h, true);
    }

    /**
     * Item picture, scale type 3: repeated at its own size from the top left corner.
     */
    public static Bitmap tiled(Context context, String path, int w, int h) {
        return tiled(decode(context, path), w, h);
    }

    /**
     * Program background, layout model 0 (see center with a Context); path is a file path.
     */
    public static Bitmap center(String path, int w, int h) {
        return center(decode(null, path), w, h);
    }

    /**
     * Program background, layout model 1.
     */
    public static Bitmap scale(String path, int w, int h) {
        Bitmap src = decode(null, path);
        return src == null ? null : zoomImage(src, w, h);
    }

    /**
     * Program background, layout model 2.
     */
    public static Bitmap stretch(String path, int w, int h) {
        Bitmap src = decode(null, path);
        return src == null ? null : stretchTo(src, w, h, true);
    }

    /**
     * Program background, layout model 3.
     */
    public static Bitmap tiled(String path, int w, int h) {
        return tiled(decode(null, path), w, h);
    }

    /**
     * Enlarges src by whole factors without filtering: each pixel becomes a scaleX x scaleY block.
     */
    public static Bitmap stretch(Bitmap src, int scaleX, int scaleY) {
        return stretchTo(src, src.getWidth() * scaleX, src.getHeight() * scaleY, false);
    }

    /**
     * Reads a picture: from the assets when context is given and the path starts with "pics",
     * otherwise from the file system. Null when there is no path or it cannot be decoded.
     */
    private static Bitmap decode(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (context != null && path.startsWith(CommonUtil.ASSETS_PICS)) {
            InputStream in = null;
            try {
                in = context.getAssets().open(path);
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return BitmapFactory.decodeFile(path);
    }

    private static Bitmap center(Bitmap src, int w, int h) {
        if (src == null) {
            return null;
        }
        Bitmap target = blackBitmap(w, h);
        // A negative offset crops: a 301 px high picture in 100 px starts at -100, showing rows
        // 100 to 199.
        new Canvas(target).drawBitmap(src, (w - src.getWidth()) / 2, (h - src.getHeight()) / 2, null);
        return target;
    }

    private static Bitmap tiled(Bitmap src, int w, int h) {
        if (src == null) {
            return null;
        }
        Bitmap target = blackBitmap(w, h);
        Canvas canvas = new Canvas(target);
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        for (int x = 0; x < w; x += srcW) {
            for (int y = 0; y < h; y += srcH) {
                canvas.drawBitmap(src, x, y, null);
            }
        }
        return target;
    }

    private static Bitmap stretchTo(Bitmap src, int w, int h, boolean filter) {
        Bitmap target = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        new Canvas(target).drawBitmap(src, null, new Rect(0, 0, w, h), paint);
        return target;
    }

    private static Bitmap blackBitmap(int w, int h) {
        Bitmap target = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        target.eraseColor(Color.BLACK);
        return target;
    }
}
