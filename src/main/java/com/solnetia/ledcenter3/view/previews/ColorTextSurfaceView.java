/*
 * Animates colorful text on a preview surface. A GIF background is read from the app assets when
 * its path starts with "pics", or from a file otherwise, and decoded. It is combined with the
 * item's text into groups of bitmaps. Each onRun call draws one bitmap and then sleeps for the
 * GIF's first-frame delay. The outer group index advances only once refresh milliseconds have
 * passed, while the inner index steps on every call. updateContent clears the groups and bumps
 * contentVersion under the object lock, so a decode still running outside the lock discards its
 * result and the next run rebuilds.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.GifDecoder;
import com.solnetia.ledcenter3.utils.Text2ImageUtil;
import com.solnetia.ledcenter3.utils.TextItemConverter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ColorTextSurfaceView extends BoundsChangeSurfaceView {

    /**
     * Shared by all instances; CLEAR mode makes every pixel a draw covers transparent, wiping the
     * previous frame.
     */
    private static final Paint CLEARING_PAINT = new Paint();

    static {
        CLEARING_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Uptime in milliseconds when the current outer group started showing, compared against
     * refresh.
     */
    private long bitmapDrawStart;
    /**
     * Outer list is indexed by currentFrameIndex; each inner list is cycled one bitmap per draw
     * through colorCurrentFram.
     */
    private List<List<Bitmap>> multiGifBitmaps;
    private int contentVersion;          // Incremented by updateContent; guarded by this
    private int colorCurrentFram = 0;
    /**
     * Milliseconds onRun sleeps after each draw; it stays 0 until a GIF is decoded, and then the
     * sleep returns at once.
     */
    private int dur;
    private List<Bitmap> colorfulBitmaps = new ArrayList<>();
    private ItemNode itemNode;

    public ColorTextSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTextSurfaceView(Context context, AttributeSet attrs, WindowNode windowNode, int scale) {
        super(context, attrs, windowNode, scale);
    }

    public void setItemNode(ItemNode itemNode) {
        this.itemNode = itemNode;
    }

    @Override
    protected void onSurfaceCreated() {
    }

    private void draw() {
        synchronized (this) {
            if (!bSurfaceRun) {
                return;
            }
            canvas = sh.lockCanvas();
            if (canvas != null) {
                try {

                    // Skips drawing when the index is past the list, for example after
                    // updateContent reset it, but the index still advances below.
                    if (null != bitmaps && bitmaps.size() > currentFrameIndex) {
                        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), CLEARING_PAINT);
                        canvas.drawBitmap(bitmaps.get(currentFrameIndex), 0, 0, null);
                    }
                    synchronized (this) {
                        immediateDisplay();
                    }
                } finally {
                    try {
                        sh.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * With more than one frame the index wraps, so with frames 3 it goes 0, 1, 2, 0, and refresh
     * becomes 3000 ms; a single frame keeps its index and uses 10000 ms.
     */
    public void immediateDisplay() {
        if (frames > 1) {
            refresh = 3000;
            currentFrameIndex++;
            if (currentFrameIndex >= frames) {
                currentFrameIndex = 0;
            }
        } else {
            refresh = 10000;
        }

    }


    @Override
    public void updateContent(boolean cleanColorFrame) {
        synchronized (this) {
            if (th != null) {
                // The interrupt can wake onRun from its sleep, so new content need not wait out
                // dur.
                th.interrupt();
                th.toSuspend();
                // Bumping the version makes a decode already in progress in initColorfulBg drop
                // its frames.
                contentVersion++;
                if (multiGifBitmaps != null) {
                    multiGifBitmaps.clear();
                }
                frames = 0;
                currentFrameIndex = 0;
                // Without cleanColorFrame, the inner position and sleep delay carry over to the
                // new content.
                if (cleanColorFrame) {
                    colorCurrentFram = 0;
                    dur = 0;
                }
                th.toResume();
            }
        }
    }

    @Override
    protected void onRun() {
        // Decodes only when no groups exist, which is on the first run and after updateContent
        // cleared them; a failed decode is tried again on every run.
        if (multiGifBitmaps == null || multiGifBitmaps.isEmpty()) {
            initColorfulBg();
        }
        drawColorfuleBg();
        try {
            Thread.sleep(dur);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initColorfulBg() {
        if (windowNode == null || itemNode == null || itemNode.getColorTxtBg() == null) {
            return;
        }
        // Captured before the slow decode, so a change that updateContent makes in the meantime
        // can be detected.
        int version;
        synchronized (this) {
            version = contentVersion;
        }
        InputStream inputStream;
        // A failed open leaves the stream null.
        if (itemNode.getColorTxtBg().startsWith("pics")) {
            try {
                inputStream = getContext().getAssets().open(itemNode.getColorTxtBg());
            } catch (IOException e) {
                inputStream = null;
                e.printStackTrace();
            }
        } else {
            try {
                inputStream = new FileInputStream(itemNode.getColorTxtBg());
            } catch (FileNotFoundException e) {
                inputStream = null;
                e.printStackTrace();
            }
        }
        GifDecoder gifDecoder = new GifDecoder();
        int result = gifDecoder.read(inputStream);
        if (result == GifDecoder.STATUS_OK) {
            // Only the first frame's delay is used, as the pace for all drawing.
            dur = gifDecoder.getDelay(0);
            // This local shadows the frames field, which is set below through this.frames.
            GifDecoder.GifFrame[] frames = gifDecoder.getFrames();
            if (frames == null) {
                return;
            }
            // Built outside the lock, so drawing and updateContent are not blocked while it runs.
            List<List<Bitmap>> built = Text2ImageUtil.getGIFBitmaps(frames, TextItemConverter.txtToLmText(getContext(), itemNode, 1.2f, 0), windowNode.getWinWidth(), windowNode.getWinHeight(), 1, false, getContext());
            synchronized (this) {
                // Frames built for content that updateContent has since replaced are dropped, so
                // the next run decodes again.
                if (version != contentVersion) return;
                multiGifBitmaps = built;
                this.frames = multiGifBitmaps.size();
            }
        }
    }

    /**
     * Appends the text's frame bitmaps to the inherited bitmaps list without clearing it, then
     * sets frames to the list's new total size.
     */
    private void getBitmaps() {
        if (itemNode != null && windowNode != null) {
            List<Bitmap> tempbitmaps = Text2ImageUtil.getFrameBitmaps(TextItemConverter.txtToLmText(getContext(), itemNode, 1.2f, 0), windowNode.getWinWidth(), windowNode.getWinHeight(), scaleRatio, false, getContext());
            if (tempbitmaps == null || tempbitmaps.isEmpty()) {
                return;
            }
            for (Bitmap bitmap : tempbitmaps) {
                bitmaps.add(bitmap);
            }
            frames = bitmaps.size();
        }

    }

    @Override
    public void onDestroyed() {
        colorfulBitmaps.clear();
    }


    private void drawColorfuleBg() {
        synchronized (this) {
            if (!bSurfaceRun) {
                return;
            }
            canvas = sh.lockCanvas();
            if (canvas != null) {
                try {
                    long current = SystemClock.uptimeMillis();
                    // With no groups yet, or an index past them, the whole surface is cleared to
                    // transparent.
                    if (multiGifBitmaps == null || multiGifBitmaps.size() <= currentFrameIndex) {
                        Paint paint = new Paint();
                        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
                        paint.setXfermode(porterDuffXfermode);
                        canvas.drawPaint(paint);
                    } else {
                        // With refresh 3000, once 3000 ms have passed since bitmapDrawStart the
                        // next group shows, wrapping after the last, and starts from its first
                        // bitmap.
                        if (current - bitmapDrawStart > refresh) {
                            bitmapDrawStart = SystemClock.uptimeMillis();
                            currentFrameIndex++;
                            if (currentFrameIndex >= frames) {
                                currentFrameIndex = 0;
                            }
                            colorCurrentFram = 0;
                        }
                        List<Bitmap> bitmap = multiGifBitmaps.get(currentFrameIndex);
                        // Returning here still posts the canvas through the finally block.
                        if (bitmap == null || bitmap.size() <= colorCurrentFram) {
                            return;
                        }
                        // Stretched to the window size times scaleRatio, whatever the bitmap's own
                        // size.
                        canvas.drawBitmap(bitmap.get(colorCurrentFram), null, new Rect(0, 0, windowNode.getWinWidth() * scaleRatio, windowNode.getWinHeight() * scaleRatio), null);
                        // A group of 4 shows bitmaps 0, 1, 2, 3, 0 on successive runs.
                        colorCurrentFram++;
                        if (colorCurrentFram >= bitmap.size()) {
                            colorCurrentFram = 0;
                        }

                    }

                } finally {
                    try {
                        sh.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
