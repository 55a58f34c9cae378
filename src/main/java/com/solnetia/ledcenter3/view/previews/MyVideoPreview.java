/*
 * A FrameLayout preview of one window on an editing stage: it hosts a centered VideoView and
 * supports hit-testing, resizing and moving the window by touch. initPositions fills an
 * eight-point handle table in the view's own pixels, and isInTheCornerCircle reads that table to
 * map a touch to a handle (0-7), to the body (8) or to nothing (-1). The resize and move methods
 * shift the view's bounds by offsets multiplied by scaleRatio and write the unscaled offsets into
 * the WindowNode's size and start position, which keeps the preview and the node in step.
 * Overloads that take the LongSparseArray of other previews refuse any change whose new rectangle
 * would overlap another entry.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

public class MyVideoPreview extends FrameLayout implements BoundsChangeView{

    private FrameLayout.LayoutParams layoutParams;
    boolean isFirst = true;
    PreviewBounds bounds = null;
    /**
     * Preview pixels per window unit: every offset is multiplied by this before it moves the view,
     * while the unscaled offset is written to windowNode. It defaults to 1 in the three-argument
     * constructor.
     */
    private int scaleRatio;
    /**
     * Window whose size and start position mirror this view. Only the four-argument constructor
     * sets it, and the resize and move methods dereference it, so those methods need that
     * constructor.
     */
    private WindowNode windowNode;
    /**
     * Handle points in local pixels, filled by initPositions: 0-3 are the top-left, top-right,
     * bottom-left and bottom-right corners, and 4-7 are the midpoints of the top, bottom, left and
     * right edges. The indices match the handle numbers used by the resize switch.
     */
    float[][] four_corner_coordinate_positions = new float[8][2];
    /**
     * The VideoView child that plays the clip. It is created and added in the three-argument
     * constructor, which every other constructor reaches.
     */
    private VideoView contentTxt;
    float[] centerPosition = new float[2];
    private ItemNode mItemNode;

    /**
     * Chains to the three-argument constructor, so scaleRatio is 1 and windowNode stays null.
     */
    public MyVideoPreview(Context context) {
        this(context, null, 0);
    }

    /**
     * The path is parsed as a Uri and playback starts at once, with no wait for preparation.
     */
    public void setPath(String path) {
        Uri uri = Uri.parse(path);
        contentTxt.setVideoURI(uri);
        contentTxt.start();
    }
    public void setItemNode(ItemNode mItemNode){
        this.mItemNode = mItemNode;
    }

    public MyVideoPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * this(context) runs first, so the VideoView already exists and the default scaleRatio of 1 is
     * overwritten afterwards by the given ratio.
     */
    public MyVideoPreview(Context context, WindowNode node, ItemNode itemNode, int scaleRatio) {
        this(context);
        windowNode = node;
        this.scaleRatio = scaleRatio;
        this.mItemNode = itemNode;
    }
    public MyVideoPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleRatio = 1;
        // The video is wrap-content and centered by gravity, so it keeps its own size inside
        // whatever bounds the resize code gives this frame.
        contentTxt = new VideoView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        contentTxt.setLayoutParams(params);
        contentTxt.setVideoPath("");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener; the only feedback is the short toast.
        contentTxt.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(context, R.string.select_image, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        contentTxt.start();
        this.addView(contentTxt);
        // 创建四角和中心的集合对象
        bounds = new PreviewBounds(four_corner_coordinate_positions);
        // ViewGroups skip onDraw by default, and this call turns drawing back on for the frame.
        setWillNotDraw(false);
        layoutParams = new FrameLayout.LayoutParams(0, 0);
    }
    /**
     * 获取四角坐标
     * @param w
     * @param h
     */
    @Override
    public void initPositions(int w, int h) {
        // 四角
        four_corner_coordinate_positions[0][0] = 0;
        // Rebuilds every point from the size alone, so it must run again after any change of
        // bounds; the resize methods call it with the new getWidth and getHeight.
        four_corner_coordinate_positions[0][1] = 0;
        four_corner_coordinate_positions[1][0] = w;
        four_corner_coordinate_positions[1][1] = 0;
        four_corner_coordinate_positions[2][0] = 0;
        four_corner_coordinate_positions[2][1] = h;
        four_corner_coordinate_positions[3][0] = w;
        four_corner_coordinate_positions[3][1] = h;
        // 控制点 四面
        four_corner_coordinate_positions[4][0] = w / 2;
        four_corner_coordinate_positions[4][1] = 0;
        four_corner_coordinate_positions[5][0] = w / 2;
        four_corner_coordinate_positions[5][1] = h;
        four_corner_coordinate_positions[6][0] = 0;
        four_corner_coordinate_positions[6][1] = h / 2;
        four_corner_coordinate_positions[7][0] = w;
        four_corner_coordinate_positions[7][1] = h / 2;
        // 中心点
        centerPosition[0] = w/2;
        centerPosition[1] = h/2;
    }

    /**
     * 判断是否处于控制点的圆点内，返回控制点序号0-7，处于中心区域返回8，否则返回-1,带偏移量的
     * @param x
     * @param y
     * @param offsetX
     * @return
     */
    @Override
    public int isInTheCornerCircle(float x, float y, int offsetX) {
        // The hit radius grows with scaleRatio. For scaleRatio 1 it is DENSITY_MODULUS * 8 *
        // sqrt(10), about 25.3 times DENSITY_MODULUS; for scaleRatio 7 it is DENSITY_MODULUS * 32.
        int r = 8;
        double card = DENSITY_MODULUS * r * Math.sqrt(scaleRatio + 9);
        // Converts the touch to local coordinates: offsetX is added to x before the view's left is
        // subtracted, while y gets only the top subtracted.
        double xx = x + offsetX - this.getLeft();
        double yy = y - this.getTop();
        int w = this.getWidth();
        int h = this.getHeight();
        int s = 8;
        // The central 60% box (strictly between 1/5 and 4/5 on each axis) is treated as body and
        // wins before any handle test. For w = 300 and h = 150 that is 60 < xx < 240 and 30 < yy <
        // 120.
        if (xx > w / 5f && xx < w * 4f / 5 && yy > h / 5f && yy < h * 4 / 5f) {
            return s;
        }
        int p;
        // The view is split into a 3 x 3 grid, and each outer cell picks the nearest candidate
        // handle. Only that one handle's distance is tested afterwards.
        if (xx < w / 3f) {//左侧
            if (yy < h / 3f) {
                p = 0;
            } else if (yy > h * 2 / 3f) {
                p = 2;
            } else {
                p = 6;
            }
        } else if (xx > w * 2 / 3f) {//右侧
            if (yy < h / 3f) {
                p = 1;
            } else if (yy > h * 2 / 3f) {
                p = 3;
            } else {
                p = 7;
            }
        } else {//中间条
            if (yy < h / 3f) {
                p = 4;
            } else if (yy > h * 2 / 3f) {
                p = 5;
            } else {
                // The middle cell lies inside the central box tested above, so a view with
                // positive size has already returned 8 before reaching here.
                p = 0;
            }
        }
        // Distance from the touch to the chosen handle. For example, with w = 300 and h = 150, a
        // touch at local (10, 10) falls in the top-left cell, p = 0, and the distance to (0, 0) is
        // about 14.1. It returns 0 only if the radius is at least 14.1, and -1 otherwise.
        float x2 = four_corner_coordinate_positions[p][0];
        float y2 = four_corner_coordinate_positions[p][1];
        double dis = Math.sqrt((float) Math.pow((xx - x2), 2) + (float) Math.pow((yy - y2), 2));
        if (card >= dis) return p;
        else return -1;
    }

    @Override
    public int[] getoffsetXandoffsetY(int offsetX, int offsetY, int StageWidth, int StageHeight) {
        // Returns a copy of the offsets with each axis set to 0 when the scaled move would take
        // the left or top edge below 20 px, or the right or bottom edge beyond the stage size plus
        // 20. Example: left 25, offsetX -3, scaleRatio 2 gives 19 < 20, so x becomes 0.
        int[] offsetXandoffsetY = {offsetX, offsetY};
        int sidelineOffset = 20;
        if (this.getLeft()+scaleRatio*offsetX<sidelineOffset||this.getRight()+(offsetX*scaleRatio)>StageWidth+sidelineOffset){
            offsetXandoffsetY[0]=0;
        }
        if (this.getTop()+scaleRatio*offsetY<sidelineOffset||this.getBottom()+(offsetY*scaleRatio)>StageHeight+sidelineOffset){
            offsetXandoffsetY[1]=0;
        }
        return offsetXandoffsetY;
    }

    /**
     * 判断是否处于窗口主体
     * @param x
     * @param y
     * @return
     */
    @Override
    public int isInTheArea(float x, float y) {
        // Takes parent coordinates, unlike isInTheCornerCircle. The test is strict, so a point
        // exactly on an edge counts as outside.
        if (x > this.getLeft() && x < this.getRight() && y > this.getTop() && y < this.getBottom()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * 判断两个对象是否重叠
     * @param x1
     * @param y1
     * @param w1
     * @param h1
     * @return
     */
    @Override
    public boolean isOverlap(int x1, int y1, int w1, int h1) {
        // Axis-aligned rectangle test against this view's layout bounds. The comparisons are
        // strict, so rectangles that only share an edge do not overlap.
        return (w1 + x1 > this.getLeft()) && (this.getLeft() + this.getWidth() > x1)
                && (h1 + y1 > this.getTop()) && (this.getTop() + this.getHeight() > y1);
    }

    /**
     *边框缩放
     * @param flag
     * @param offsetX
     * @param offsetY
     * @param EditWidth
     * @param EditHeight
     * @param maxRight
     * @param maxBottom
     * @return
     */

    @Override
    public boolean changgeFourCoodinatePositionEx(int flag, int offsetX, int offsetY, int EditWidth, int EditHeight, int maxRight, int maxBottom) {
        // Minimum width and height in view pixels: 16 window units times scaleRatio. With a ratio
        // of 3, neither side may shrink below 48 px.
        boolean isCan = true;
        int maxWH = 16;
        maxWH *= scaleRatio;
        Log.e(".changeFourPositionEx", "point=" + flag + " stepX=" + offsetX + " stepY=" + offsetY);
        // The node's current values are read first and changed only inside an accepted case. A
        // rejected drag therefore writes back the same values at the end and leaves the node
        // unchanged.
        int winWidth = windowNode.getWinWidth();
        int winHeight = windowNode.getWinHeight();
        int startX = windowNode.getStartX();
        int startY = windowNode.getStartY();

        // 未缩放的偏移量，用于更新窗口参数
        int stepX = offsetX;
        int stepY = offsetY;
        offsetX = offsetX * scaleRatio;
        offsetY = offsetY * scaleRatio;

        // flag is a handle number from isInTheCornerCircle. Corners 0-3 move two edges, edges 4-7
        // move one, and any other value, including 8 for the body, is rejected.
        switch (flag) {
            case 0:
                // Top-left handle: the new left and top must stay at least 20 px in, and the view
                // must keep at least maxWH in each direction. No stage limit is checked here,
                // because this handle moves only the left and top edges.
                if (getLeft() + offsetX < 20 || getTop() + offsetY < 20
                        || getLeft() + offsetX + maxWH > getRight()
                        || getTop() + offsetY + maxWH > getBottom()) isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] -= offsetX;
                    four_corner_coordinate_positions[2][1] -= offsetY;
                    four_corner_coordinate_positions[3][0] -= offsetX;
                    four_corner_coordinate_positions[3][1] -= offsetY;
                    // Moves the left and top edges while the right and bottom stay fixed. The node
                    // gets startX += stepX and winWidth -= stepX, so its right edge also stays
                    // put. Example: stepX 4 on a window at startX 10 with width 100 gives startX
                    // 14 and width 96.
                    layout(getLeft() + offsetX, getTop() + offsetY, getRight(), getBottom());
                    winWidth -= stepX;
                    winHeight -= stepY;
                    startX += stepX;
                    startY += stepY;
                }
                break;
            case 1:
                // Top-right handle: the right edge may go up to EditWidth + 20, and it must stay
                // at least maxWH to the right of the left edge.
                if (getRight() + offsetX < 20 || getTop() + offsetY < 20
                        || (getRight() + offsetX > EditWidth + 20)
                        || (getRight() + offsetX < getLeft() + maxWH)
                        || getTop() + offsetY + maxWH > getBottom()) isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] += offsetX;
                    four_corner_coordinate_positions[2][1] -= offsetY;
                    four_corner_coordinate_positions[3][0] += offsetX;
                    four_corner_coordinate_positions[3][1] -= offsetY;
                    layout(getLeft(), getTop() + offsetY, getRight() + offsetX, getBottom());
                    winWidth += stepX;
                    winHeight -= stepY;
                    startY += stepY;
                }
                break;
            case 2:
                if (getLeft() + offsetX < 20 || (getBottom() + offsetY > EditHeight + 20) ||
                        (getLeft() + offsetX + maxWH > getRight()) || (getBottom() + offsetY < getTop() + maxWH))
                    isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] -= offsetX;
                    four_corner_coordinate_positions[2][1] += offsetY;
                    four_corner_coordinate_positions[3][0] -= offsetX;
                    four_corner_coordinate_positions[3][1] += offsetY;
                    layout(getLeft() + offsetX, getTop(), getRight(), getBottom() + offsetY);
                    winWidth -= stepX;
                    winHeight += stepY;
                    startX += stepX;
                }
                break;
            case 3:
                // Bottom-right handle: both the right and bottom edges are limited by the stage
                // plus 20 and by the minimum size. The node's start stays fixed while its width
                // and height grow by the raw steps.
                if (getRight() + offsetX < 20 || (getBottom() + offsetY > EditHeight + 20) ||
                        (getRight() + offsetX > EditWidth + 20) || (getRight() + offsetX < getLeft() + maxWH)
                        || (getBottom() + offsetY < getTop() + maxWH)) isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] += offsetX;
                    four_corner_coordinate_positions[2][1] += offsetY;
                    four_corner_coordinate_positions[3][0] += offsetX;
                    four_corner_coordinate_positions[3][1] += offsetY;
                    layout(getLeft(), getTop(), getRight() + offsetX, getBottom() + offsetY);
                    winWidth += stepX;
                    winHeight += stepY;
                }
                break;
            case 4:
                // The edge handles 4-7 reject a zero movement on their own axis and ignore the
                // other axis. The corner cases accept zero offsets.
                if (offsetY == 0 || getTop() + offsetY < 20 || getTop() + offsetY + maxWH > getBottom()) isCan = false;
                else {
                    four_corner_coordinate_positions[2][1] -= offsetY;
                    four_corner_coordinate_positions[3][1] -= offsetY;
                    layout(getLeft(), getTop() + offsetY, getRight(), getBottom());
                    winHeight -= stepY;
                    startY += stepY;
                }
                break;
            case 5:
                if (offsetY == 0 || getBottom() + offsetY > EditHeight + 20 || (getBottom() + offsetY < getTop() + maxWH))
                    isCan = false;
                else {
                    four_corner_coordinate_positions[2][1] += offsetY;
                    four_corner_coordinate_positions[3][1] += offsetY;
                    layout(getLeft(), getTop(), getRight(), getBottom() + offsetY);
                    winHeight += stepY;
                }
                break;
            case 6:
                if (offsetX == 0 || getLeft() + offsetX < 20 || getLeft() + offsetX + maxWH > getRight())
                    isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] -= offsetX;
                    four_corner_coordinate_positions[3][0] -= offsetX;
                    layout(getLeft() + offsetX, getTop(), getRight(), getBottom());
                    winWidth -= stepX;
                    startX += stepX;
                }
                break;
            case 7:
                if (offsetX == 0 || (getRight() + offsetX > EditWidth + 20) || (getRight() + offsetX < getLeft() + maxWH))
                    isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] += offsetX;
                    four_corner_coordinate_positions[3][0] += offsetX;
                    layout(getLeft(), getTop(), getRight() + offsetX, getBottom());
                    winWidth += stepX;
                }
                break;
            default:
                isCan = false;
                break;
        }
        // This must come after layout, so that getWidth and getHeight already report the new size
        // when the handle table is rebuilt.
        if (isCan) initPositions(getWidth(), getHeight());
        // These setters run on every path. On rejection they store the values read at the start.
        windowNode.setWinWidth(winWidth);
        windowNode.setWinHeight(winHeight);
        windowNode.setStartX(startX);
        windowNode.setStartY(startY);
        return isCan;
    }

    /**
     * 考虑窗口重叠情况的边框缩放
     * @param point
     * @param offsetX
     * @param offsetY
     * @param EditWidth
     * @param EditHeight
     * @param pairLongSparseArray
     * @param offsetXandoffsetY
     * @return
     */
    @Override
    public boolean changgeFourCoodinatePositionEx(int point, int offsetX, int offsetY, int EditWidth, int EditHeight, LongSparseArray<Pair<BoundsChangeView, ItemNode>> pairLongSparseArray, int offsetXandoffsetY) {
        // Same handle rules and bounds as the overload above, with one more rule: the rectangle
        // the view would have after the change must not overlap any other preview in
        // pairLongSparseArray.
        boolean isCan = true;
        int maxWH = 16;
        maxWH *= scaleRatio;
        Log.e(".changeFourPositionEx", "point=" + point + " stepX=" + offsetX + " stepY=" + offsetY);
        int winWidth = windowNode.getWinWidth();
        int winHeight = windowNode.getWinHeight();
        int startX = windowNode.getStartX();
        int startY = windowNode.getStartY();

        // 未缩放的偏移量，用于更新窗口参数
        int stepX = offsetX;
        int stepY = offsetY;
        offsetX = offsetX * scaleRatio;
        offsetY = offsetY * scaleRatio;
        switch (point) {
            case 0:
                // hasCovered is evaluated first and short-circuits the bound checks. The proposed
                // rectangle keeps the right and bottom edges fixed: left + offsetX, top + offsetY,
                // width - offsetX, height - offsetY.
                if (hasCovered(getLeft()+offsetX,getTop()+offsetY,getWidth()-offsetX,getHeight()-offsetY,pairLongSparseArray,offsetXandoffsetY)||getLeft() + offsetX < 20 || getTop() + offsetY < 20
                        || getLeft() + offsetX + maxWH > getRight()
                        || getTop() + offsetY + maxWH > getBottom()) isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] -= offsetX;
                    four_corner_coordinate_positions[2][1] -= offsetY;
                    four_corner_coordinate_positions[3][0] -= offsetX;
                    four_corner_coordinate_positions[3][1] -= offsetY;
                    layout(getLeft() + offsetX, getTop() + offsetY, getRight(), getBottom());
                    winWidth -= stepX;
                    winHeight -= stepY;
                    startX += stepX;
                    startY += stepY;
                }
                break;
            case 1:
                // Top-right proposal: the left edge stays fixed, the width grows by offsetX, and
                // the top moves by offsetY while the height shrinks by the same amount.
                if (hasCovered(getLeft(),getTop()+offsetY,getWidth()+offsetX,getHeight()-offsetY,pairLongSparseArray,offsetXandoffsetY)||getRight() + offsetX < 20 || getTop() + offsetY < 20
                        || (getRight() + offsetX > EditWidth + 20)
                        || (getRight() + offsetX < getLeft() + maxWH)
                        || getTop() + offsetY + maxWH > getBottom()) isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] += offsetX;
                    four_corner_coordinate_positions[2][1] -= offsetY;
                    four_corner_coordinate_positions[3][0] += offsetX;
                    four_corner_coordinate_positions[3][1] -= offsetY;
                    layout(getLeft(), getTop() + offsetY, getRight() + offsetX, getBottom());
                    winWidth += stepX;
                    winHeight -= stepY;
                    startY += stepY;
                }
                break;
            case 2:
                if (hasCovered(getLeft()+offsetX,getTop(),getWidth()-offsetX,getHeight()+offsetY,pairLongSparseArray,offsetXandoffsetY)||getLeft() + offsetX < 20 || (getBottom() + offsetY > EditHeight + 20) ||
                        (getLeft() + offsetX + maxWH > getRight()) || (getBottom() + offsetY < getTop() + maxWH))
                    isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] -= offsetX;
                    four_corner_coordinate_positions[2][1] += offsetY;
                    four_corner_coordinate_positions[3][0] -= offsetX;
                    four_corner_coordinate_positions[3][1] += offsetY;
                    layout(getLeft() + offsetX, getTop(), getRight(), getBottom() + offsetY);
                    winWidth -= stepX;
                    winHeight += stepY;
                    startX += stepX;
                }
                break;
            case 3:
                if (hasCovered(getLeft(),getTop(),getWidth()+offsetX,getHeight()+offsetY,pairLongSparseArray,offsetXandoffsetY)||getRight() + offsetX < 20 || (getBottom() + offsetY > EditHeight + 20) ||
                        (getRight() + offsetX > EditWidth + 20) || (getRight() + offsetX < getLeft() + maxWH)
                        || (getBottom() + offsetY < getTop() + maxWH)) isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] += offsetX;
                    four_corner_coordinate_positions[2][1] += offsetY;
                    four_corner_coordinate_positions[3][0] += offsetX;
                    four_corner_coordinate_positions[3][1] += offsetY;
                    layout(getLeft(), getTop(), getRight() + offsetX, getBottom() + offsetY);
                    winWidth += stepX;
                    winHeight += stepY;
                }
                break;
            case 4:
                if (hasCovered(getLeft(),getTop()+offsetY,getWidth(),getHeight()-offsetY,pairLongSparseArray,offsetXandoffsetY)||offsetY == 0 || getTop() + offsetY < 20 || getTop() + offsetY + maxWH > getBottom()) isCan = false;
                else {
                    four_corner_coordinate_positions[2][1] -= offsetY;
                    four_corner_coordinate_positions[3][1] -= offsetY;
                    layout(getLeft(), getTop() + offsetY, getRight(), getBottom());
                    winHeight -= stepY;
                    startY += stepY;
                }
                break;
            case 5:
                // Bottom-edge proposal: only the height changes, growing by offsetY from the
                // current top.
                if (hasCovered(getLeft(),getTop(),getWidth(),getHeight()+offsetY,pairLongSparseArray,offsetXandoffsetY)||offsetY == 0 || getBottom() + offsetY > EditHeight + 20 || (getBottom() + offsetY < getTop() + maxWH))
                    isCan = false;
                else {
                    four_corner_coordinate_positions[2][1] += offsetY;
                    four_corner_coordinate_positions[3][1] += offsetY;
                    layout(getLeft(), getTop(), getRight(), getBottom() + offsetY);
                    winHeight += stepY;
                }
                break;
            case 6:
                if (hasCovered(getLeft()+offsetX,getTop(),getWidth()-offsetX,getHeight(),pairLongSparseArray,offsetXandoffsetY)||offsetX == 0 || getLeft() + offsetX < 20 || getLeft() + offsetX + maxWH > getRight())
                    isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] -= offsetX;
                    four_corner_coordinate_positions[3][0] -= offsetX;
                    layout(getLeft() + offsetX, getTop(), getRight(), getBottom());
                    winWidth -= stepX;
                    startX += stepX;
                }
                break;
            case 7:
                if (hasCovered(getLeft(),getTop(),getWidth()+offsetX,getHeight(),pairLongSparseArray,offsetXandoffsetY)||offsetX == 0 || (getRight() + offsetX > EditWidth + 20) || (getRight() + offsetX < getLeft() + maxWH))
                    isCan = false;
                else {
                    four_corner_coordinate_positions[1][0] += offsetX;
                    four_corner_coordinate_positions[3][0] += offsetX;
                    layout(getLeft(), getTop(), getRight() + offsetX, getBottom());
                    winWidth += stepX;
                }
                break;
            default:
                isCan = false;
                break;
        }
        // The handle table is rebuilt only after a successful layout; the node is then written
        // back exactly as in the first overload.
        if (isCan) initPositions(getWidth(), getHeight());
        windowNode.setWinWidth(winWidth);
        windowNode.setWinHeight(winHeight);
        windowNode.setStartX(startX);
        windowNode.setStartY(startY);
        return isCan;
    }

    /**
     * 考虑缩放后是否和其他窗口重叠
     * @param x
     * @param y
     * @param width
     * @param height
     * @param pairLongSparseArray
     * @param offsetXandoffsetY
     * @return
     */
    private boolean hasCovered(int x, int y, int width, int height, LongSparseArray<Pair<BoundsChangeView, ItemNode>> pairLongSparseArray, int offsetXandoffsetY){
        // Linear scan over every other preview. An empty array means no overlap, so the result is
        // true only when some other entry reports overlap.
        for (int i = 0;i < pairLongSparseArray.size();i++) {
            // Entries whose key equals this window's id are skipped, so the view is never compared
            // with itself.
            if (pairLongSparseArray.keyAt(i) != windowNode.getId().longValue()) {
                // Only x is shifted by offsetXandoffsetY before the test on each other view; y,
                // width and height are passed unchanged.
                if (pairLongSparseArray.valueAt(i).first.isOverlap(x+offsetXandoffsetY,y,width,height)){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 无重叠判断的移动
     * @param offsetX
     * @param offsetY
     * @param offsetXandoffsetY
     */
    @Override
    public void changePosition(int offsetX, int offsetY, int offsetXandoffsetY, int AllOrSelect) {

        // 未缩放的偏移量，用于更新窗口参数
        int stepX = offsetX;
        int stepY = offsetY;
        offsetX = offsetX * scaleRatio;
        offsetY = offsetY * scaleRatio;


        // Moves all four edges by the scaled offset, keeping the size. No stage bounds are checked
        // here, so callers limit the offsets beforehand, for example through getoffsetXandoffsetY.
        layout(getLeft() + offsetX, getTop() + offsetY, getRight() + offsetX, getBottom() + offsetY);

        int sx = windowNode.getStartX();
        int sy = windowNode.getStartY();
        sx = sx + stepX;
        sy = sy + stepY;
        // The node's start is clamped at 0 on each axis, while the view itself is not clamped. A
        // start of 2 moved by -5 is stored as 0.
        if (sx<0) sx = 0;
        if (sy<0) sy = 0;
        windowNode.setStartX(sx);
        windowNode.setStartY(sy);
    }

    /**
     * 考虑重叠因素的移动
     * @param offsetX
     * @param offsetY
     * @param offsetXandoffsetY
     * @param pairLongSparseArray
     * @param AllOrSelect
     * @return
     */
    @Override
    public boolean changePosition(int offsetX, int offsetY, int offsetXandoffsetY, int AllOrSelect, LongSparseArray<Pair<BoundsChangeView, ItemNode>> pairLongSparseArray, int ww) {

        // 未缩放的偏移量，用于更新窗口参数
        int stepX = offsetX;
        int stepY = offsetY;
        offsetX = offsetX * scaleRatio;
        offsetY = offsetY * scaleRatio;
        // The proposed rectangle is the current one shifted by the scaled offsets with the same
        // width and height. ww is the x shift passed to hasCovered.
        int x = getLeft() + offsetX;
        int y = getTop() + offsetY;
        int width = getWidth();
        int height = getHeight();
        if (hasCovered(x,y,width,height,pairLongSparseArray,ww)){
            // On overlap, nothing moves and the node is left unchanged.
            return false;
        }
        layout(getLeft() + offsetX, getTop() + offsetY, getRight() + offsetX, getBottom() + offsetY);

        int sx = windowNode.getStartX();
        int sy = windowNode.getStartY();
        sx = sx + stepX;
        sy = sy + stepY;
        if (sx<0) sx = 0;
        // Same clamping as the other move: negative starts become 0 on each axis.
        if (sy<0) sy = 0;
        windowNode.setStartX(sx);
        windowNode.setStartY(sy);
        return true;
    }
}
