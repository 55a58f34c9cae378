/*
 * Shows a picture window as an image view that can be dragged and resized inside a monitor
 * preview, and keeps its WindowNode's start and size in step with it. The view tracks eight handle
 * points in its own coordinates: 0–3 are the corners (top-left, top-right, bottom-left,
 * bottom-right), 4–5 are the top and bottom midpoints, and 6–7 are the left and right midpoints. A
 * touch is first mapped to a handle by isInTheCornerCircle. It then goes to
 * changgeFourCoodinatePositionEx, which resizes through layout() and rebuilds the handle points,
 * or to changePosition, which moves the view. Each accepted change adds offset × scaleRatio to the
 * view edges but only the raw offset to the node's values.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;

import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

public class PicturePreview extends AppCompatImageView implements BoundsChangeView {

    PreviewBounds bounds;
    /**
     * Eight handle points, each an (x, y) pair relative to this view's top-left corner, indexed as
     * in the handle numbering above; the four-argument constructor passes this array to
     * PreviewBounds for drawing.
     */
    float[][] four_corner_coordinate_positions = new float[8][2];
    float[] centerPosition;
    /**
     * Lets onLayout fill the handle points only on the first layout pass; after that, the resize
     * methods refresh them through initPositions.
     */
    boolean isFirst = true;
    /**
     * Multiplier from node offsets to view pixels: a node offset of 5 moves a view edge by 5 ×
     * scaleRatio pixels.
     */
    private int scaleRatio = 1;
    private WindowNode windowNode;


    /**
     * Leaves bounds and windowNode null, so onDraw and the resize and move methods need the
     * four-argument constructor, which sets both.
     */
    public PicturePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bounds = null;
        centerPosition = new float[2];

    }


    public PicturePreview(Context context, AttributeSet attrs, WindowNode windowNode, int scaleRatio) {
        this(context, attrs, 0);
        bounds = new PreviewBounds(four_corner_coordinate_positions);
        this.windowNode = windowNode;
        this.scaleRatio = scaleRatio;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.e("ImageViewWithBounds", "onLayout");
        // right − left and bottom − top give the view's size, so a 300 × 150 layout puts handle 3
        // at (300, 150).
        if (isFirst) {
            initPositions(right - left, bottom - top);
            isFirst = false;
        }

    }

    /**
     * Rebuilds all eight handle points and the center from a size alone, placing the view's
     * top-left at (0, 0).
     */
    @Override
    public void initPositions(int w, int h) {
        four_corner_coordinate_positions[0][0] = 0;
        four_corner_coordinate_positions[0][1] = 0;
        four_corner_coordinate_positions[1][0] = w;
        four_corner_coordinate_positions[1][1] = 0;
        four_corner_coordinate_positions[2][0] = 0;
        four_corner_coordinate_positions[2][1] = h;
        four_corner_coordinate_positions[3][0] = w;
        four_corner_coordinate_positions[3][1] = h;
        // Integer division rounds down, so w = 101 puts the top midpoint at x = 50.
        four_corner_coordinate_positions[4][0] = w / 2;
        four_corner_coordinate_positions[4][1] = 0;
        four_corner_coordinate_positions[5][0] = w / 2;
        four_corner_coordinate_positions[5][1] = h;
        four_corner_coordinate_positions[6][0] = 0;
        four_corner_coordinate_positions[6][1] = h / 2;
        four_corner_coordinate_positions[7][0] = w;
        four_corner_coordinate_positions[7][1] = h / 2;
        centerPosition[0] = w / 2;
        centerPosition[1] = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A selected window draws yellow bounds plus the touch line; an unselected one draws only
        // white bounds.
        if (windowNode.isSelected()) {
            bounds.drawBounds(canvas, Color.YELLOW);
            bounds.drawTouchLine(canvas);

        } else {
            bounds.drawBounds(canvas, Color.WHITE);

        }

        Log.e("ImageViewWithBounds", "onDraw");
    }


    /**
     * Returns 8 when the touch falls in the inner band (between 1/5 and 4/5 of the width and
     * height). Otherwise it picks the handle for the touched third of each axis and returns that
     * handle only if the touch lies within radius of it, else −1.
     */
    @Override
    public int isInTheCornerCircle(float x, float y, int leftTopX) {
        // The radius grows with the scale, for example DENSITY_MODULUS × 8 × √10 when scaleRatio
        // is 1.
        double radius = DENSITY_MODULUS * 8f * Math.sqrt(9 + scaleRatio);
        // Turns the touch into view-local coordinates: leftTopX is added to x before getLeft() is
        // subtracted, while y only has getTop() subtracted.
        double newX = x + leftTopX - getLeft();
        double newY = y - getTop();
        int width = getWidth();
        int height = getHeight();
        int i;
        if (newX > width / 5f && newX < 4 * width / 5f && newY > height / 5f && newY < 4 * height / 5f) {
            return 8;
        } else if (newX < width / 3f) {
            if (newY < height / 3f) {
                i = 0;
            } else if (newY > 2 * height / 3f) {
                i = 2;
            } else
                i = 6;
        } else if (newX > 2 * width / 3f) {
            if (newY < height / 3f) {
                i = 1;
            } else if (newY > 2 * height / 3f) {
                i = 3;
            } else
                i = 7;
        } else {
            if (newY < height / 3f) {
                i = 4;
            } else if (newY > 2 * height / 3f) {
                i = 5;
            } else
                i = 0;
        }
        // Measures the distance to the chosen handle only; other handles that may be closer are
        // never checked.
        float centerX = four_corner_coordinate_positions[i][0];
        float centerY = four_corner_coordinate_positions[i][1];
        double distance = Math.sqrt((float) Math.pow(newX - centerX, 2f) + (float) Math.pow(newY - centerY, 2f));
        if (radius >= distance)
            return i;
        return -1;
    }

    /**
     * Returns the requested offsets, but zeroes an axis when moving the view by offset ×
     * scaleRatio would put its near edge below 20 or its far edge beyond the monitor size + 20.
     * Example: left 25, offsetX −3, scaleRatio 2 gives 19 < 20, so x becomes 0.
     */
    @Override
    public int[] getoffsetXandoffsetY(int offsetX, int offsetY, int monitorWidth, int monitorHeight) {
        int[] offsetXandoffsetY = new int[2];
        offsetXandoffsetY[0] = offsetX;
        offsetXandoffsetY[1] = offsetY;

        if (getLeft() + offsetX * scaleRatio < 20 || getRight() + offsetX * scaleRatio > monitorWidth + 20)
            offsetXandoffsetY[0] = 0;
        if (getTop() + offsetY * scaleRatio < 20 || getBottom() + offsetY * scaleRatio > monitorHeight + 20)
            offsetXandoffsetY[1] = 0;

        return offsetXandoffsetY;
    }

    @Override
    public int isInTheArea(float x, float y) {
        // Uses strict comparisons, so a point exactly on an edge counts as outside (−1).
        if (x > getLeft() && x < getRight() && y > getTop() && y < getBottom())
            return 1;
        else
            return -1;
    }

    /**
     * Resizes by the handle in type: the edges that handle controls move by the scaled step, and
     * the node's size and start change by the raw offset. Returns false, leaving the view
     * unchanged, when the type is unknown or the new edges would break the limits.
     */
    @Override
    public boolean changgeFourCoodinatePositionEx(int type, int offsetX, int offsetY, int monitorWidth, int monitorHeight, int monitorLeftTopX, int monitorLeftTopY) {
        // Smallest allowed width or height in view pixels; a move that leaves less than this
        // between opposite edges is rejected.
        float minWidthorHeight = 16 * scaleRatio;
        Log.e(".changeFourPositionEx", "point=" + type + " stepX=" + offsetX + " stepY=" + offsetY);
        int width = windowNode.getWinWidth();
        int height = windowNode.getWinHeight();
        int startx = windowNode.getStartX();
        int starty = windowNode.getStartY();
        //change the distance between dp and the bounds point
        int stepX = offsetX * scaleRatio;
        int stepY = offsetY * scaleRatio;
        boolean shouldUpdata = true;
        switch (type) {
            case 0:
                // Top-left handle: the new left and top must stay at least 20, and must stay at
                // least minWidthorHeight short of the right and bottom edges.
                if (getLeft() + stepX < 20 || getTop() + stepY < 20
                        || getLeft() + stepX + minWidthorHeight > getRight() || getTop() + stepY + minWidthorHeight > getBottom()) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] -= stepX;
                four_corner_coordinate_positions[2][1] -= stepY;
                four_corner_coordinate_positions[3][0] -= stepX;
                four_corner_coordinate_positions[3][1] -= stepY;
                // Moving left and top by the step while keeping right and bottom fixed shrinks the
                // view by the step. The node's width and height therefore fall by the raw offset,
                // and its start rises by the same amount: offsetX 5 gives width − 5 and startx +
                // 5.
                layout(getLeft() + stepX, getTop() + stepY, getRight(), getBottom());
                width -= offsetX;
                height -= offsetY;
                startx += offsetX;
                starty += offsetY;
                break;
            case 1:
                // Top-right handle: the right edge must stay between 20 and monitorWidth + 20 and
                // at least minWidthorHeight right of the left edge; the top edge follows the same
                // rule as for handle 0.
                if (getRight() + stepX < 20 || getTop() + stepY < 20
                        || getRight() + stepX > monitorWidth + 20 || getRight() + stepX < getLeft() + minWidthorHeight || getTop() + stepY + minWidthorHeight > getBottom()) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] += stepX;
                four_corner_coordinate_positions[2][1] -= stepY;
                four_corner_coordinate_positions[3][0] += stepX;
                four_corner_coordinate_positions[3][1] -= stepY;
                layout(getLeft(), getTop() + stepY, getRight() + stepX, getBottom());
                width += offsetX;
                height -= offsetY;
                starty += offsetY;
                break;
            case 2:
                if (getLeft() + stepX < 20 || getBottom() + stepY > monitorHeight + 20
                        || getLeft() + stepX + minWidthorHeight > getRight() || getBottom() + stepY < getTop() + minWidthorHeight) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] -= stepX;
                four_corner_coordinate_positions[2][1] += stepY;
                four_corner_coordinate_positions[3][0] -= stepX;
                four_corner_coordinate_positions[3][1] += stepY;
                layout(getLeft() + stepX, getTop(), getRight(), getBottom() + stepY);
                width -= offsetX;
                height += offsetY;
                startx += offsetX;
                break;
            case 3:
                if (getRight() + stepX < 20 || getBottom() + stepY > monitorHeight + 20 || getRight() + stepX > monitorWidth + 20
                        || getRight() + stepX < getLeft() + minWidthorHeight || getBottom() + stepY < getTop() + minWidthorHeight) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] += stepX;
                four_corner_coordinate_positions[2][1] += stepY;
                four_corner_coordinate_positions[3][0] += stepX;
                four_corner_coordinate_positions[3][1] += stepY;
                layout(getLeft(), getTop(), getRight() + stepX, getBottom() + stepY);
                width += offsetX;
                height += offsetY;
                break;
            case 4:
                // Edge-midpoint handles 4–7 also reject a zero step on their only axis, which the
                // corner handles accept.
                if (stepY == 0 || getTop() + stepY < 20 || getTop() + stepY + minWidthorHeight > getBottom()) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[2][1] -= stepY;
                four_corner_coordinate_positions[3][1] -= stepY;
                layout(getLeft(), getTop() + stepY, getRight(), getBottom());
                height -= offsetY;
                starty += offsetY;
                break;
            case 5:
                if (stepY == 0 || getBottom() + stepY > monitorHeight + 20 || getBottom() + stepY < getTop() + minWidthorHeight) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[2][1] += stepY;
                four_corner_coordinate_positions[3][1] += stepY;
                layout(getLeft(), getTop(), getRight(), getBottom() + stepY);
                height += offsetY;
                break;
            case 6:
                if (stepX == 0 || getLeft() + stepX < 20 || getLeft() + stepX + minWidthorHeight > getRight()) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] -= stepX;
                four_corner_coordinate_positions[3][0] -= stepX;
                layout(getLeft() + stepX, getTop(), getRight(), getBottom());
                width -= offsetX;
                startx += offsetX;
                break;
            case 7:
                if (stepX == 0 || getRight() + stepX > monitorWidth + 20 || getRight() + stepX < getLeft() + minWidthorHeight) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] += stepX;
                four_corner_coordinate_positions[3][0] += stepX;
                layout(getLeft(), getTop(), getRight() + stepX, getBottom());
                width += offsetX;
                break;
            default:
                shouldUpdata = false;
        }

        // On success, initPositions recomputes every handle point from the new size, replacing the
        // per-handle adjustments above.
        if (shouldUpdata)
            initPositions(getWidth(), getHeight());
        // Runs whether or not the resize was accepted; on rejection, width, height and start are
        // written back unchanged from the values read above.
        windowNode.setWinWidth(width);
        windowNode.setWinHeight(height);
        windowNode.setStartX(startx);
        windowNode.setStartY(starty);

        return shouldUpdata;
    }

    /**
     * Moves the view by the scaled offset with no bounds or overlap check. Only the node's start
     * is clamped at 0, so the view can sit past the edge while the node stays at 0.
     */
    @Override
    public void changePosition(int offsetX, int offsetY, int monitorLeftTopX, int monitorLeftTopY) {
        layout(getLeft() + offsetX * scaleRatio, getTop() + offsetY * scaleRatio, getRight() + offsetX * scaleRatio,
                getBottom() + offsetY * scaleRatio);
        int startx = windowNode.getStartX();
        int starty = windowNode.getStartY();
        startx += offsetX;
        starty += offsetY;
        if (startx < 0)
            startx = 0;
        if (starty < 0)
            starty = 0;
        windowNode.setStartX(startx);
        windowNode.setStartY(starty);
    }

    /**
     * Same move as the four-argument changePosition, but returns false, without moving, when the
     * shifted rectangle would overlap any other window in pairs.
     */
    @Override
    public boolean changePosition(int offsetX, int offsetY, int monitorLeftTopX, int monitorLeftTopY, LongSparseArray<Pair<BoundsChangeView, ItemNode>> pairs, int leftTopX) {
        int stepX = offsetX * scaleRatio;
        int stepY = offsetY * scaleRatio;
        // The new rectangle keeps the current width and height and only shifts by the scaled step.
        if (hasCovered(getLeft() + stepX, getTop() + stepY, getWidth(), getHeight(), pairs, leftTopX))
            return false;
        layout(getLeft() + stepX, getTop() + stepY, getRight() + stepX, getBottom() + stepY);
        int startx = windowNode.getStartX();
        int starty = windowNode.getStartY();
        startx += offsetX;
        starty += offsetY;
        if (startx < 0)
            startx = 0;
        if (starty < 0)
            starty = 0;
        windowNode.setStartX(startx);
        windowNode.setStartY(starty);
        return true;
    }


    /**
     * Returns true as soon as one entry other than this window (its key differs from windowNode's
     * id) reports an overlap; an empty array gives false.
     */
    private boolean hasCovered(int x, int y, int width, int height, LongSparseArray<Pair<BoundsChangeView, ItemNode>> pairLongSparseArray, int windowsLeftTopX) {
        for (int i = 0; i < pairLongSparseArray.size(); i++) {
            // Adds windowsLeftTopX to x before the other view tests the rectangle against its own
            // left/top, matching the x offset added in isInTheCornerCircle.
            if (pairLongSparseArray.keyAt(i) != windowNode.getId() && pairLongSparseArray.valueAt(i).first.isOverlap(x + windowsLeftTopX, y, width, height)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOverlap(int x, int y, int width, int height) {
        // Uses strict comparisons, so rectangles that only share an edge do not overlap: x = 0,
        // width = 100 against a view whose left is 100 gives 100 > 100, false.
        return (((x + width) > getLeft()) && (((getLeft() + getWidth())) > x))
                && (((y + height) > getTop()) && ((getTop() + getHeight()) > y));
    }

    /**
     * Same handle-driven resize as the other changgeFourCoodinatePositionEx. Each case also
     * rejects the step when the enlarged or shrunk rectangle would overlap another window in
     * pairLongSparseArray, and here the node values are written before the handle points are
     * rebuilt.
     */
    @Override
    public boolean changgeFourCoodinatePositionEx(int type, int offsetX, int offsetY, int monitorWidth, int monitorHeight, LongSparseArray<Pair<BoundsChangeView, ItemNode>> pairLongSparseArray, int monitorLeftTopX) {
        float minWidthorHeight = 16 * scaleRatio;
        Log.e(".changeFourPositionEx", "point=" + type + " stepX=" + offsetX + " stepY=" + offsetY);
        int width = windowNode.getWinWidth();
        int height = windowNode.getWinHeight();
        int startx = windowNode.getStartX();
        int starty = windowNode.getStartY();
        //change the distance between dp and the bounds point
        int stepX = offsetX * scaleRatio;
        int stepY = offsetY * scaleRatio;
        boolean shouldUpdata = true;
        switch (type) {
            case 0:
                // For the top-left handle, the tested rectangle starts at the moved corner and
                // loses the step from its size, so its right and bottom edges stay where they are.
                if (hasCovered(getLeft() + stepX, getTop() + stepY, getWidth() - stepX, getHeight() - stepY, pairLongSparseArray, monitorLeftTopX) || getLeft() + stepX < 20 || getTop() + stepY < 20
                        || getLeft() + stepX + minWidthorHeight > getRight() || getTop() + stepY + minWidthorHeight > getBottom()) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] -= stepX;
                four_corner_coordinate_positions[2][1] -= stepY;
                four_corner_coordinate_positions[3][0] -= stepX;
                four_corner_coordinate_positions[3][1] -= stepY;
                layout(getLeft() + stepX, getTop() + stepY, getRight(), getBottom());
                width -= offsetX;
                height -= offsetY;
                startx += offsetX;
                starty += offsetY;
                break;
            case 1:

                // For the top-right handle, the left edge stays fixed: the width grows by stepX
                // and the height shrinks by stepY as the top moves.
                if (hasCovered(getLeft(), getTop() + stepY, getWidth() + stepX, getHeight() - stepY, pairLongSparseArray, monitorLeftTopX) || getRight() + stepX < 20 || getTop() + stepY < 20
                        || getRight() + stepX > monitorWidth + 20 || getRight() + stepX < getLeft() + minWidthorHeight || getTop() + stepY + minWidthorHeight > getBottom()) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] += stepX;
                four_corner_coordinate_positions[2][1] -= stepY;
                four_corner_coordinate_positions[3][0] += stepX;
                four_corner_coordinate_positions[3][1] -= stepY;
                layout(getLeft(), getTop() + stepY, getRight() + stepX, getBottom());
                width += offsetX;
                height -= offsetY;
                starty += offsetY;
                break;
            case 2:

                if (hasCovered(getLeft() + stepX, getTop(), getWidth() - stepX, getHeight() + stepY, pairLongSparseArray, monitorLeftTopX) || getLeft() + stepX < 20 || getBottom() + stepY > monitorHeight + 20
                        || getLeft() + stepX + minWidthorHeight > getRight() || getBottom() + stepY < getTop() + minWidthorHeight) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] -= stepX;
                four_corner_coordinate_positions[2][1] += stepY;
                four_corner_coordinate_positions[3][0] -= stepX;
                four_corner_coordinate_positions[3][1] += stepY;
                layout(getLeft() + stepX, getTop(), getRight(), getBottom() + stepY);
                width -= offsetX;
                height += offsetY;
                startx += offsetX;
                break;
            case 3:

                if (hasCovered(getLeft(), getTop(), getWidth() + stepX, getHeight() + stepY, pairLongSparseArray, monitorLeftTopX) || getRight() + stepX < 20 || getBottom() + stepY > monitorHeight + 20 || getRight() + stepX > monitorWidth + 20
                        || getRight() + stepX < getLeft() + minWidthorHeight || getBottom() + stepY < getTop() + minWidthorHeight) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] += stepX;
                four_corner_coordinate_positions[2][1] += stepY;
                four_corner_coordinate_positions[3][0] += stepX;
                four_corner_coordinate_positions[3][1] += stepY;
                layout(getLeft(), getTop(), getRight() + stepX, getBottom() + stepY);
                width += offsetX;
                height += offsetY;
                break;
            case 4:

                // The top midpoint moves only the top edge, so the tested rectangle keeps its
                // width and changes height by −stepY.
                if (hasCovered(getLeft(), getTop() + stepY, getWidth(), getHeight() - stepY, pairLongSparseArray, monitorLeftTopX) || stepY == 0 || getTop() + stepY < 20 || getTop() + stepY + minWidthorHeight > getBottom()) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[2][1] -= stepY;
                four_corner_coordinate_positions[3][1] -= stepY;
                layout(getLeft(), getTop() + stepY, getRight(), getBottom());
                height -= offsetY;
                starty += offsetY;
                break;
            case 5:

                if (hasCovered(getLeft(), getTop(), getWidth(), getHeight() + stepY, pairLongSparseArray, monitorLeftTopX) || stepY == 0 || getBottom() + stepY > monitorHeight + 20 || getBottom() + stepY < getTop() + minWidthorHeight) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[2][1] += stepY;
                four_corner_coordinate_positions[3][1] += stepY;
                layout(getLeft(), getTop(), getRight(), getBottom() + stepY);
                height += offsetY;
                break;
            case 6:

                if (hasCovered(getLeft() + stepX, getTop(), getWidth() - stepX, getHeight(), pairLongSparseArray, monitorLeftTopX) || stepX == 0 || getLeft() + stepX < 20 || getLeft() + stepX + minWidthorHeight > getRight()) {
                    shouldUpdata = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] -= stepX;
                four_corner_coordinate_positions[3][0] -= stepX;
                layout(getLeft() + stepX, getTop(), getRight(), getBottom());
                width -= offsetX;
                startx += offsetX;
                break;
            case 7:

                // The right midpoint tests the current rectangle widened by stepX before the right
                // edge and monitor limits are checked.
                if (hasCovered(getLeft(), getTop(), getWidth() + stepX, getHeight(), pairLongSparseArray, monitorLeftTopX) || stepX == 0 || getRight() + stepX > monitorWidth + 20 || getRight() + stepX < getLeft() + minWidthorHeight) {
                    shouldUpdata = false;
                    break;
                }

                four_corner_coordinate_positions[1][0] += stepX;
                four_corner_coordinate_positions[3][0] += stepX;
                layout(getLeft(), getTop(), getRight() + stepX, getBottom());
                width += offsetX;
                break;
            default:
                shouldUpdata = false;
        }

        // Runs whether or not the resize was accepted; a rejected case writes the node's unchanged
        // values back.
        windowNode.setWinWidth(width);
        windowNode.setWinHeight(height);
        windowNode.setStartX(startx);
        windowNode.setStartY(starty);

        if (shouldUpdata)
            initPositions(getWidth(), getHeight());
        return shouldUpdata;

    }
}
