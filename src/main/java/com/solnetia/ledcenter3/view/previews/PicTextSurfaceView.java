/*
 * Shows an item node's text as a sequence of pre-rendered frame bitmaps on a surface, cycling
 * through them on a background loop. Each onRun call builds the frames if the shared list is
 * empty, draws the current frame, then sleeps for the interval that immediateDisplay picked.
 * updateContent suspends the thread, bumps a version counter and clears the frame state so the
 * next run rebuilds the frames.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.Text2ImageUtil;
import com.solnetia.ledcenter3.utils.TextItemConverter;

import java.util.List;

public class PicTextSurfaceView extends BoundsChangeSurfaceView {

    private ItemNode itemNode;           // 节目项节点

    private int contentVersion;          // Incremented by updateContent; guarded by this

    /**
     * Uses the CLEAR transfer mode, so drawing with this paint makes every covered pixel
     * transparent.
     */
    private static final Paint CLEARING_PAINT = new Paint();

    static {
        CLEARING_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public PicTextSurfaceView(Context context, AttributeSet attrs, WindowNode windowNode, int defStyleAttr) {
        super(context, attrs, windowNode, defStyleAttr);
    }

    public PicTextSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemNode(ItemNode itemNode) {
        this.itemNode = itemNode;
    }

    /**
     * 对具体的Surface画布进行绘制
     */
    private void draw() {
        synchronized (this) {
            if (bSurfaceRun) {
                // lockCanvas can return null when the surface is not ready, so the frame is
                // skipped without unlocking.
                canvas = sh.lockCanvas();
                if (canvas == null)
                    return;
                try {
                    // 清空画布
                    if (bitmaps != null && bitmaps.size() > currentFrameIndex) {

                        // The canvas is wiped first so that transparent areas of the new frame do
                        // not show the previous frame.
                        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), CLEARING_PAINT);

                        // 绘制文本
                        canvas.drawBitmap(bitmaps.get(currentFrameIndex), 0, 0, null);
                    }
                    // This runs even when no frame was drawn, so refresh is still set and the
                    // index still advances.
                    immediateDisplay();
                } finally {
                    try {
                        // 解锁画布并提交绘制
                        sh.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * With frames = 3 the index goes 0→1→2→0, and each frame stays up for 3 seconds. With zero or
     * one frame the loop waits 10 seconds.
     */
    public void immediateDisplay() {
        // 设置刷新间隔
        if (frames > 1) {
            // 多帧时每3秒切换一帧
            refresh = 3000;
            // 为播放下一帧做准备
            currentFrameIndex++;
            if (currentFrameIndex >= frames)
                currentFrameIndex = 0;
        } else {
            refresh = 10000;
        }
    }

    @Override
    protected void onSurfaceCreated() {

    }

    @Override
    public void updateContent(boolean fullScreen) {
        synchronized (this) {
            if (th != null) {
                // Interrupting wakes onRun from Thread.sleep, so the reset takes effect without
                // waiting out the refresh interval.
                th.interrupt();
                th.toSuspend();
                // A getBitmaps call that is already rendering sees the changed version and
                // discards its frames.
                contentVersion++;
                bitmaps.clear();
                frames = 0;
                currentFrameIndex = 0;
                // 恢复线程，重新生成帧并绘制
                th.toResume();
            }
        }
    }

    @Override
    protected void onRun() {
        // Frames are built only on the first run or after updateContent has emptied the list.
        if (bitmaps.isEmpty()) {
            getBitmaps();
        }
        // 执行画面更新操作
        draw();
        try {
            // 控制刷新时间
            Thread.sleep(refresh);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early, and the loop simply carries on.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyed() {

    }

    /**
     * 准备Bitmaps列表
     */
    private void getBitmaps() {
        if (itemNode == null || windowNode == null)
            return;
        int version;
        synchronized (this) {
            // The version is read under the lock, but rendering happens outside it, so slow
            // rendering never blocks updateContent.
            version = contentVersion;
        }
        List<Bitmap> bitmaps = Text2ImageUtil.getFrameBitmaps(
                TextItemConverter.txtToLmText(getContext(), itemNode, 1.2f, 0),
                windowNode.getWinWidth(),
                windowNode.getWinHeight(),
                scaleRatio,
                false,
                getContext());
        synchronized (this) {
            // Frames built for content that updateContent has since replaced are dropped, so the
            // list stays empty and the next run regenerates them.
            if (version == contentVersion && bitmaps != null && !bitmaps.isEmpty()) {
                for (Bitmap bitmap : bitmaps) {
                    // The local list shadows the field, so the field must be named with this.
                    this.bitmaps.add(bitmap);
                }
                frames = this.bitmaps.size();
            }
        }
    }
}
