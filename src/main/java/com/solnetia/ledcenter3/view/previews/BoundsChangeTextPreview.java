/*
 * Gives a window preview an image view with a frame that can be moved and resized. onLayout seeds
 * eight handle points in view-local coordinates. onDraw draws the frame, plus its touch lines when
 * the window is selected. The touch methods map a point to a handle, then resize or move the view
 * through layout(). Drag offsets are in window units and are multiplied by scaleRatio before they
 * touch view pixels, while the WindowNode receives the unscaled offsets as its new size and start.
 * Each accepted resize rebuilds the handle array from the view's new size; the overloads taking a
 * LongSparseArray also refuse changes that would overlap another view in that map.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Pair;

import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

import java.util.ArrayList;
import java.util.List;

/**
 *  预览View的基类，封装了一些共有的方法。包括了调整大小、移动位置。
 */
public abstract class BoundsChangeTextPreview extends AppCompatImageView implements BoundsChangeView{
    /**
     * Smallest left or top coordinate allowed in parent pixels; the right and bottom limits are
     * maxWidth or maxHeight plus this same margin, so the allowed band is shifted by 20 on both
     * sides.
     */
    private static final int MINIMUM_X = 20;                            //边框允许的最小坐标（也作为最大边界的余量）
    /**
     * Lets only the first layout pass seed the handles; after that, the resize methods keep them
     * current by calling initPositions.
     */
    boolean isFirst = true;
    protected WindowNode windowNode;                                    // 窗口
    protected ItemNode itemNode;                                        // 文本
    /**
     * Pixels per window unit; the second constructor sets it, and the first leaves it at 1.
     */
    protected int scaleRatio;                                           //缩放比例
    /**
     * Built only by the second constructor, around the same handle array, so it sees every later
     * write to that array; it stays null when only the three-argument constructor runs.
     */
    PreviewBounds bounds = null;                                                 //外框
    protected List<Bitmap> bitmaps;                                                 //图片列表
    /**
     * Indices 0 to 7 are the same codes that isInTheCornerCircle returns and that the resize
     * switches handle.
     */
    float[][] four_corner_coordinate_positions = new float[8][2];                //预览的框的边框坐标，顺序是左上、右上、左下、右下、中上、中下、左、右
    float[] centerPosition = new float[2];                               //中心坐标

    /**
     * 实例化
     *
     * @param context  上下文
     * @param attrs    属性
     * @param defStyle 默认样式
     */
    public BoundsChangeTextPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bitmaps = new ArrayList<>();
        scaleRatio = 1;
    }

    /**
     * 实例化
     *
     * @param context    上下文
     * @param attrs      属性
     * @param windowNode windowNode节点
     * @param itemNode   itemNode节点
     * @param scaleRatio 缩放比例
     */
    public BoundsChangeTextPreview(Context context, AttributeSet attrs, WindowNode windowNode, ItemNode itemNode, int scaleRatio) {
        // Chaining first sets up the empty bitmap list and the default ratio, which the next lines
        // then overwrite.
        this(context, attrs, 0);
        this.itemNode = itemNode;
        this.windowNode = windowNode;
        this.scaleRatio = scaleRatio;
        // Created after the fields are set, and handed the live array rather than a copy of its
        // values.
        bounds = new PreviewBounds(four_corner_coordinate_positions);
    }

    @Override
    protected void onLayout(boolean c, int l, int t, int r, int b) {
        if (isFirst) {
            // For example, layout(20, 20, 320, 170) gives a height of 150 and a width of 300.
            int height = b - t;
            int width = r - l;
            initPositions(width, height);
            isFirst = false;
        }
    }

    /**
     * 初始化坐标位置
     *
     * @param width  宽度
     * @param height 高度
     */
    @Override
    public void initPositions(int width, int height) {
        // Origin is the view's own top-left corner, not the parent's, so corner 0 is always (0,
        // 0).
        four_corner_coordinate_positions[0][0] = 0;
        four_corner_coordinate_positions[0][1] = 0;

        four_corner_coordinate_positions[1][0] = width;
        four_corner_coordinate_positions[1][1] = 0;

        four_corner_coordinate_positions[2][0] = 0;
        four_corner_coordinate_positions[2][1] = height;

        four_corner_coordinate_positions[3][0] = width;
        four_corner_coordinate_positions[3][1] = height;

        // Integer division happens before the value is stored as a float, so a width of 301 puts
        // the midpoint at 150, not 150.5.
        four_corner_coordinate_positions[4][0] = width / 2;
        four_corner_coordinate_positions[4][1] = 0;

        four_corner_coordinate_positions[5][0] = width / 2;
        four_corner_coordinate_positions[5][1] = height;

        four_corner_coordinate_positions[6][0] = 0;
        four_corner_coordinate_positions[6][1] = height / 2;

        four_corner_coordinate_positions[7][0] = width;
        four_corner_coordinate_positions[7][1] = height / 2;
        // The center is truncated the same way, e.g. 301 x 151 gives (150, 75).
        centerPosition[0] = width / 2;
        centerPosition[1] = height / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // windowNode must be non-null here, which only the second constructor ensures.
        if (windowNode.isSelected()) {
            bounds.drawBounds(canvas, Color.YELLOW);
            bounds.drawTouchLine(canvas);
        } else {
            bounds.drawBounds(canvas, Color.WHITE);
        }
    }

    @Override
    public int isInTheCornerCircle(float x, float y, int offsetX) {
        int position = -1;
        // Touch radius in pixels; with a density of 3 or less and scaleRatio 1 it is 8 * 3 *
        // sqrt(10), about 75.9.
        double sqrt = RADIUS_MODULUS * DENSITY_MODULUS * Math.sqrt(SCALE_MODULUS + scaleRatio);
        // Converts the touch point from parent coordinates to view-local ones, so it can be
        // compared with the handle array.
        double x_offset = x + offsetX - getLeft();
        double y_offset = y - getTop();
        int width = getWidth();
        int height = getHeight();

        // The inner box from 1/5 to 4/5 on each axis counts as a move grab and skips the radius
        // test; in a 300 x 150 view, (150, 75) returns 8.
        if (x_offset > width / 5f && x_offset < width * 4 / 5f &&
                y_offset > height / 5f && y_offset < height * 4 / 5f) {//中心点
            return 8;
        } else if (x_offset < width / 3f) {
            if (y_offset < height / 3f) {
                position = 0;
            } else if (y_offset > height * 2 / 3f) {
                position = 2;
            } else {
                position = 6;
            }
        } else if (x_offset > width * 2 / 3f) {
            if (y_offset < height / 3f) {
                position = 1;
            } else if (y_offset > height * 2 / 3f) {
                position = 3;
            } else {
                position = 7;
            }
        } else {
            if (y_offset < height / 3f) {
                position = 4;
            } else if (y_offset > height * 2 / 3f) {
                position = 5;
            } else {
                position = 0;
            }
        }
        // Example: a 300 x 150 view touched at local (20, 10) picks handle 0 at (0, 0); the
        // distance is about 22.4, which is within 75.9, so 0 is returned.
        float x_pos = four_corner_coordinate_positions[position][0];
        float y_pos = four_corner_coordinate_positions[position][1];
        double distance = Math.sqrt((float) Math.pow(x_offset - x_pos, 2) + (float) Math.pow(y_offset - y_pos, 2));
        // -1 means the touch is near no handle, even though a zone was picked.
        return sqrt >= distance ? position : -1;
    }

    /**
     *  获取x和y的偏移量
     */
    @Override
    public int[] getoffsetXandoffsetY(int offsetX, int offsetY, int width, int height) {
        // Each axis is checked on its own, so a drag that runs out of range on one axis still
        // moves along the other.
        int[] offsetXAndYs = {offsetX, offsetY};
        // Example: left 25, offsetX -3, scaleRatio 2 gives 25 - 6 = 19, below 20, so the x offset
        // becomes 0.
        if (getLeft() + offsetX * scaleRatio < 20 || getRight() + offsetX * scaleRatio > 20 + width) {
            offsetXAndYs[0] = 0;
        }
        if (getTop() + offsetY * scaleRatio < 20 || getBottom() + offsetY * scaleRatio > 20 + height) {
            offsetXAndYs[1] = 0;
        }
        return offsetXAndYs;
    }

    @Override
    public int isInTheArea(float x, float y) {
        // Uses strict bounds in parent coordinates, so a point on the edge gives -1; 1 means
        // inside.
        return x > getLeft() && x < getRight() && y > getTop() && y < getBottom() ? 1 : -1;
    }

    /**
     * Resizes by dragging the handle at position, checking the new edge against the margin, the
     * max size and a minimum side for that handle only; on failure the view and the handle array
     * are left as they were.
     */
    @Override
    public boolean changgeFourCoodinatePositionEx(int position, int offsetX, int offsetY, int maxWidth, int maxHeight, int xOffsetMax, int yOffsetMax) {
        boolean isChanged;
        // Minimum side in pixels, e.g. 16 * 2 = 32 when scaleRatio is 2.
        int MINIMUM_W_H = MINIMUN_HEIGHT * scaleRatio;
        int winWidth = windowNode.getWinWidth();
        int winHeight = windowNode.getWinHeight();
        int startX = windowNode.getStartX();
        int startY = windowNode.getStartY();
        // View pixels move by the scaled offset, while the window fields below change by the raw
        // offset.
        int xOffset = offsetX * scaleRatio;
        int yOffset = offsetY * scaleRatio;
        switch (position) {
            case 0:
                // Rejects a top-left move past the margin, or one that would leave less than the
                // minimum side.
                if (getLeft() + xOffset < MINIMUM_X || getTop() + yOffset < MINIMUM_X || getLeft() + xOffset + MINIMUM_W_H > getRight() || getTop() + yOffset + MINIMUM_W_H > getBottom()) {
                    isChanged = false;
                } else {
                    // The local frame keeps its origin at the top-left. Moving the left or top
                    // edge by a positive offset therefore shrinks the right and bottom coordinates
                    // by the same scaled amount. Entries 4 to 7 and centerPosition are rebuilt
                    // from the new size after the switch.
                    four_corner_coordinate_positions[1][0] -= xOffset;
                    four_corner_coordinate_positions[2][1] -= yOffset;
                    four_corner_coordinate_positions[3][0] -= xOffset;
                    four_corner_coordinate_positions[3][1] -= yOffset;
                    // After layout, getWidth and getHeight report the new size that initPositions
                    // reads below.
                    layout(getLeft() + xOffset, getTop() + yOffset, getRight(), getBottom());
                    // Window size and start move in window units, so dragging the left edge right
                    // by 1 makes the window 1 narrower and starts it 1 later.
                    winWidth -= offsetX;
                    winHeight -= offsetY;
                    startX += offsetX;
                    startY += offsetY;
                    isChanged = true;
                }
                break;
            case 1:
                // The top-right handle also checks that the right edge stays within maxWidth plus
                // the margin.
                if (getRight() + xOffset < MINIMUM_X || getTop() + yOffset < MINIMUM_X || getRight() + xOffset > maxWidth + MINIMUM_X || (getRight() + xOffset < getLeft() + MINIMUM_W_H || getTop() + yOffset + MINIMUM_W_H > getBottom())) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[1][0] += xOffset;
                    four_corner_coordinate_positions[2][1] -= yOffset;
                    four_corner_coordinate_positions[3][0] += xOffset;
                    four_corner_coordinate_positions[3][1] -= yOffset;
                    // Left and bottom stay fixed, so only the width and the top change.
                    layout(getLeft(), getTop() + yOffset, getRight() + xOffset, getBottom());
                    winWidth += offsetX;
                    winHeight -= offsetY;
                    startY += offsetY;
                    isChanged = true;
                }
                break;
            case 2:
                // The bottom-left handle bounds the bottom edge by maxHeight plus the margin, and
                // the left edge by the margin.
                if (getLeft() + xOffset < MINIMUM_X || getBottom() + yOffset > maxHeight + MINIMUM_X || (getLeft() + xOffset + MINIMUM_W_H > getRight() || getBottom() + yOffset < getTop() + MINIMUM_W_H)) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[1][0] -= xOffset;
                    four_corner_coordinate_positions[2][1] += yOffset;
                    four_corner_coordinate_positions[3][0] -= xOffset;
                    four_corner_coordinate_positions[3][1] += yOffset;
                    layout(getLeft() + xOffset, getTop(), getRight(), getBottom() + yOffset);
                    winWidth -= offsetX;
                    winHeight += offsetY;
                    startX += offsetX;
                    isChanged = true;
                }
                break;
            case 3:
                if (getRight() + xOffset < MINIMUM_X || getBottom() + yOffset > maxHeight + MINIMUM_X || getRight() + xOffset > maxWidth + MINIMUM_X || (getRight() + xOffset < getLeft() + MINIMUM_W_H || getBottom() + yOffset < getTop() + MINIMUM_W_H)) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[1][0] += xOffset;
                    four_corner_coordinate_positions[2][1] += yOffset;
                    four_corner_coordinate_positions[3][0] += xOffset;
                    four_corner_coordinate_positions[3][1] += yOffset;
                    layout(getLeft(), getTop(), getRight() + xOffset, getBottom() + yOffset);
                    winWidth += offsetX;
                    winHeight += offsetY;
                    isChanged = true;
                }
                break;
            case 4:
                // Edge handles reject a zero move on their own axis, while corner handles accept
                // zero offsets and report true.
                if (yOffset == 0 || getTop() + yOffset < MINIMUM_X || getTop() + yOffset + MINIMUM_W_H > getBottom()) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[2][1] -= yOffset;
                    four_corner_coordinate_positions[3][1] -= yOffset;
                    layout(getLeft(), getTop() + yOffset, getRight(), getBottom());
                    winHeight -= offsetY;
                    startY += offsetY;
                    isChanged = true;
                }
                break;
            case 5:
                if (yOffset == 0 || getBottom() + yOffset > maxHeight + MINIMUM_X || (getBottom() + yOffset < getTop() + MINIMUM_W_H)) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[2][1] += yOffset;
                    four_corner_coordinate_positions[3][1] += yOffset;
                    layout(getLeft(), getTop(), getRight(), getBottom() + yOffset);
                    winHeight += offsetY;
                    isChanged = true;
                }
                break;
            case 6:
                if (xOffset == 0 || getLeft() + xOffset < MINIMUM_X || (getLeft() + xOffset + MINIMUM_W_H > getRight())) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[1][0] -= xOffset;
                    four_corner_coordinate_positions[3][0] -= xOffset;
                    layout(getLeft() + xOffset, getTop(), getRight(), getBottom());
                    winWidth -= offsetX;
                    startX += offsetX;
                    isChanged = true;
                }
                break;
            case 7:
                if (xOffset == 0 || getRight() + xOffset > maxWidth + MINIMUM_X || (getRight() + xOffset < getLeft() + MINIMUM_W_H)) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[1][0] += xOffset;
                    four_corner_coordinate_positions[3][0] += xOffset;
                    layout(getLeft(), getTop(), getRight() + xOffset, getBottom());
                    winWidth += offsetX;
                    isChanged = true;
                }
                break;
            // Codes 8 and -1 from isInTheCornerCircle land here, so a center grab never resizes.
            default:
                isChanged = false;
                break;
        }
        if (isChanged) {
            // Only an accepted change rebuilds the handles; entries 4 to 7 and the center come
            // solely from initPositions.
            initPositions(getWidth(), getHeight());
        }
        // These are written back even when nothing changed, in which case they keep the values
        // read at the start.
        windowNode.setWinWidth(winWidth);
        windowNode.setWinHeight(winHeight);
        windowNode.setStartX(startX);
        windowNode.setStartY(startY);
        return isChanged;
    }

    @Override
    public void changePosition(int offsetX, int offsetY, int xOffsetMax, int yOffsetMax) {
        // Moves without any bounds check; getoffsetXandoffsetY is the method in this class that
        // zeroes out-of-range axes.
        layout(
                getLeft() + offsetX * scaleRatio,
                getTop() + offsetY * scaleRatio,
                getRight() + offsetX * scaleRatio,
                getBottom() + offsetY * scaleRatio);
        int startX = windowNode.getStartX();
        int startY = windowNode.getStartY();
        int calX = offsetX + startX;
        int calY = offsetY + startY;
        // Start is clamped at 0 while the view still moves by the full offset, e.g. a start of 2
        // with an offset of -5 stores 0.
        windowNode.setStartX(calX < 0 ? 0 : calX);
        windowNode.setStartY(calY < 0 ? 0 : calY);
    }

    @Override
    public boolean changePosition(int offsetX, int offsetY, int xOffsetMax, int yOffsetMax, LongSparseArray<Pair<BoundsChangeView, ItemNode>> viewMap, int isTextMap_line) {
        int xOffset = offsetX * scaleRatio;
        int yOffset = offsetY * scaleRatio;
        // The check uses the proposed position with the current size; if it overlaps, nothing
        // moves and false is returned.
        if (hasCovered(getLeft() + xOffset, getTop() + yOffset, getWidth(), getHeight(), viewMap, isTextMap_line)) {
            return false;
        }
        layout(
                getLeft() + xOffset,
                getTop() + yOffset,
                getRight() + xOffset,
                getBottom() + yOffset);
        int startX = windowNode.getStartX();
        int startY = windowNode.getStartY();
        int calX = offsetX + startX;
        int calY = offsetY + startY;
        windowNode.setStartX(calX < 0 ? 0 : calX);
        windowNode.setStartY(calY < 0 ? 0 : calY);
        return true;
    }

    /**
     * Returns true on the first other view in the map whose isOverlap accepts the proposed
     * rectangle, and false for an empty map.
     */
    private boolean hasCovered(int x, int y, int width, int height, LongSparseArray<Pair<BoundsChangeView, ItemNode>> viewMap, int isTextMap_line) {
        int size = viewMap.size();
        for (int i = 0; i < size; i++) {
            long key = viewMap.keyAt(i);
            // The x tested against the other views is shifted by isTextMap_line; the rest of the
            // rectangle is passed unchanged.
            int w = x + isTextMap_line;
            // Skips this view's own entry, matched by window id, so a view never collides with
            // itself.
            if (key != windowNode.getId()) {
                boolean overlap = viewMap.valueAt(i).first.isOverlap(w, y, width, height);
                if (overlap) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isOverlap(int x, int y, int width, int height) {
        // Strict tests mean touching edges do not overlap: with left 100 and width 50, a rectangle
        // at x 150 gives false.
        return (x + width > getLeft() && (getLeft() + getWidth()) > x) && (y + height > getTop() && (getTop() + getHeight()) > y);
    }

    /**
     * Same handle rules and updates as the overload above, except that each case first rejects a
     * new rectangle that hasCovered reports as overlapping another view.
     */
    @Override
    public boolean changgeFourCoodinatePositionEx(int position, int offsetX, int offsetY, int maxWidth, int maxHeight, LongSparseArray<Pair<BoundsChangeView, ItemNode>> viewMap, int isTextMap_line) {
        boolean isChanged;
        // Kept as a float here, so the size comparisons below are done in float.
        float MINIMUM_W_H = MINIMUN_HEIGHT * scaleRatio;
        int winWidth = windowNode.getWinWidth();
        int winHeight = windowNode.getWinHeight();
        int startX = windowNode.getStartX();
        int startY = windowNode.getStartY();
        int xOffset = offsetX * scaleRatio;
        int yOffset = offsetY * scaleRatio;
        switch (position) {
            case 0:
                // The rectangle is the new one: the top-left moves by the offset and the size
                // shrinks by it, e.g. left 50, width 200 and xOffset 10 give x 60 and width 190.
                if (hasCovered(getLeft() + xOffset, getTop() + yOffset, getWidth() - xOffset, getHeight() - yOffset, viewMap, isTextMap_line) ||
                        (getLeft() + xOffset < MINIMUM_X ||
                                getTop() + yOffset < MINIMUM_X ||
                                getLeft() + xOffset + MINIMUM_W_H > getRight() ||
                                getTop() + yOffset + MINIMUM_W_H > getBottom())) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[1][0] -= xOffset;
                    four_corner_coordinate_positions[2][1] -= yOffset;
                    four_corner_coordinate_positions[3][0] -= xOffset;
                    four_corner_coordinate_positions[3][1] -= yOffset;
                    layout(getLeft() + xOffset, getTop() + yOffset, getRight(), getBottom());
                    winWidth -= offsetX;
                    winHeight -= offsetY;
                    startX += offsetX;
                    startY += offsetY;
                    isChanged = true;
                }
                break;
            case 1:
                // Only the top moves, so x stays at getLeft while the width grows by xOffset.
                if (hasCovered(getLeft(), getTop() + yOffset, getWidth() + xOffset, getHeight() - yOffset, viewMap, isTextMap_line) ||
                        (getRight() + xOffset < MINIMUM_X ||
                                getTop() + yOffset < MINIMUM_X ||
                                getRight() + xOffset > maxWidth + MINIMUM_X ||
                                (getRight() + xOffset < getLeft() + MINIMUM_W_H ||
                                        getTop() + yOffset + MINIMUM_W_H > getBottom()))) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[1][0] += xOffset;
                    four_corner_coordinate_positions[2][1] -= yOffset;
                    four_corner_coordinate_positions[3][0] += xOffset;
                    four_corner_coordinate_positions[3][1] -= yOffset;
                    layout(getLeft(), getTop() + yOffset, getRight() + xOffset, getBottom());
                    winWidth += offsetX;
                    winHeight -= offsetY;
                    startY += offsetY;
                    isChanged = true;
                }
                break;
            case 2:
                if (hasCovered(getLeft() + xOffset, getTop(), getWidth() - xOffset, getHeight() + yOffset, viewMap, isTextMap_line) ||
                        (getLeft() + xOffset < MINIMUM_X ||
                                getBottom() + yOffset > maxHeight + MINIMUM_X ||
                                (getLeft() + xOffset + MINIMUM_W_H > getRight() ||
                                        getBottom() + yOffset < getTop() + MINIMUM_W_H))) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[1][0] -= xOffset;
                    four_corner_coordinate_positions[2][1] += yOffset;
                    four_corner_coordinate_positions[3][0] -= xOffset;
                    four_corner_coordinate_positions[3][1] += yOffset;
                    layout(getLeft() + xOffset, getTop(), getRight(), getBottom() + yOffset);
                    winWidth -= offsetX;
                    winHeight += offsetY;
                    startX += offsetX;
                    isChanged = true;
                }
                break;
            case 3:
                // Bottom-right keeps the origin, so only the width and height grow by the offsets.
                if (hasCovered(getLeft(), getTop(), getWidth() + xOffset, getHeight() + yOffset, viewMap, isTextMap_line) ||
                        (getRight() + xOffset < MINIMUM_X ||
                                getBottom() + yOffset > maxHeight + MINIMUM_X ||
                                getRight() + xOffset > maxWidth + MINIMUM_X ||
                                (getRight() + xOffset < getLeft() + MINIMUM_W_H ||
                                        getBottom() + yOffset < getTop() + MINIMUM_W_H))) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[1][0] += xOffset;
                    four_corner_coordinate_positions[2][1] += yOffset;
                    four_corner_coordinate_positions[3][0] += xOffset;
                    four_corner_coordinate_positions[3][1] += yOffset;
                    layout(getLeft(), getTop(), getRight() + xOffset, getBottom() + yOffset);
                    winWidth += offsetX;
                    winHeight += offsetY;
                    isChanged = true;
                }
                break;
            case 4:
                // The collision test runs before the zero-offset check, so even a zero move is
                // rejected if the current rectangle already overlaps.
                if (hasCovered(getLeft(), getTop() + yOffset, getWidth(), getHeight() - yOffset, viewMap, isTextMap_line) ||
                        (yOffset == 0 ||
                                getTop() + yOffset < MINIMUM_X ||
                                getTop() + yOffset + MINIMUM_W_H > getBottom())) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[2][1] -= yOffset;
                    four_corner_coordinate_positions[3][1] -= yOffset;
                    layout(getLeft(), getTop() + yOffset, getRight(), getBottom());
                    winHeight -= offsetY;
                    startY += offsetY;
                    isChanged = true;
                }
                break;
            case 5:
                if (hasCovered(getLeft(), getTop(), getWidth(), getHeight() + yOffset, viewMap, isTextMap_line) ||
                        (yOffset == 0 ||
                                getBottom() + yOffset > maxHeight + MINIMUM_X ||
                                (getBottom() + yOffset < getTop() + MINIMUM_W_H))) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[2][1] += yOffset;
                    four_corner_coordinate_positions[3][1] += yOffset;
                    layout(getLeft(), getTop(), getRight(), getBottom() + yOffset);
                    winHeight += offsetY;
                    isChanged = true;
                }
                break;
            case 6:
                if (hasCovered(getLeft() + xOffset, getTop(), getWidth() - xOffset, getHeight(), viewMap, isTextMap_line) ||
                        (xOffset == 0 ||
                                getLeft() + xOffset < MINIMUM_X ||
                                (getLeft() + xOffset + MINIMUM_W_H > getRight()))) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[1][0] -= xOffset;
                    four_corner_coordinate_positions[3][0] -= xOffset;
                    layout(getLeft() + xOffset, getTop(), getRight(), getBottom());
                    winWidth -= offsetX;
                    startX += offsetX;
                    isChanged = true;
                }
                break;
            case 7:
                // The right-edge handle grows only the width in the collision rectangle.
                if (hasCovered(getLeft(), getTop(), getWidth() + xOffset, getHeight(), viewMap, isTextMap_line) ||
                        (xOffset == 0 ||
                                getRight() + xOffset > maxWidth + MINIMUM_X ||
                                (getRight() + xOffset < getLeft() + MINIMUM_W_H))) {
                    isChanged = false;
                } else {
                    four_corner_coordinate_positions[1][0] += xOffset;
                    four_corner_coordinate_positions[3][0] += xOffset;
                    layout(getLeft(), getTop(), getRight() + xOffset, getBottom());
                    winWidth += offsetX;
                    isChanged = true;
                }
                break;
            default:
                isChanged = false;
                break;
        }
        // Handles are rebuilt only when the change was accepted.
        if (isChanged) {
            initPositions(getWidth(), getHeight());
        }
        windowNode.setWinWidth(winWidth);
        windowNode.setWinHeight(winHeight);
        windowNode.setStartX(startX);
        windowNode.setStartY(startY);
        return isChanged;
    }

    /**
     * Each subclass supplies its own way of refreshing what the preview shows.
     */
    public abstract void updateContent();
}
