/*
 * A FrameLayout previews a temperature or humidity item as one centered line of text, followed by
 * a sample reading, inside a drawn bounds frame. Eight handle points (four corners and four edge
 * midpoints, in local coordinates) are filled on the first layout and drawn through PreviewBounds.
 * isInTheCornerCircle maps a touch to a handle index, or to 8 for the middle area. The resize and
 * move methods take deltas in node units, multiply them by scaleRatio to get view pixels, and
 * re-lay out the view. They write the start and size back to the WindowNode in node units. The
 * overloads that take a LongSparseArray refuse any change that would overlap another preview in
 * that array.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

//温湿度
public class TempPreview extends FrameLayout implements BoundsChangeView {

    /**
     * Ensures initPositions runs from onLayout only once; after that, only a successful resize
     * recomputes the handle points.
     */
    boolean isFirst=true;
    private WindowNode windowNode;
    PreviewBounds bounds=null;
    /**
     * Index map: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4 top-middle, 5
     * bottom-middle, 6 left-middle, 7 right-middle. Row 3 always holds the current width and
     * height, which the resize methods rely on.
     */
    float  four_corner_coordinate_positions[][] = new float[8][2];   //四个角及四边中点的坐标
    float centerPosition[] = new float[2];
    private TextView contentTxt;
    /**
     * View pixels per node unit; every delta is multiplied by it before layout and divided by it
     * before it is written to the WindowNode.
     */
    private int scaleRatio = 1;
    /**
     * Reused by onLayout on every pass instead of allocating new params.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Only constructors that pass through this one create contentTxt and bounds; the AttributeSet
     * constructors alone leave both null.
     */
    public TempPreview(Context context) {
        this(context, (AttributeSet) null, 0);
        contentTxt = new TextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        contentTxt.setLayoutParams(params);
        contentTxt.setSingleLine(true);
        contentTxt.setGravity(Gravity.CENTER);
        addView(contentTxt);
        bounds=new PreviewBounds(four_corner_coordinate_positions);
        // A ViewGroup skips onDraw by default, so without this the bounds frame would never be
        // painted.
        setWillNotDraw(false);
        layoutParams = new LayoutParams(0, 0);
    }

    public TempPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TempPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Use this constructor for editing: onDraw and every resize or move method dereference
     * windowNode.
     */
    public TempPreview(Context context, WindowNode windowNode, int ratio) {
        this(context);
        this.windowNode = windowNode;
        this.scaleRatio = ratio;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private ItemNode mItemNode;

    /**
     * The text size scales with ratio, and the suffix is a sample reading picked by the node's
     * mode, not a live value.
     */
    public void setText(ItemNode itemNode, float ratio) {
        mItemNode = itemNode;
        // A null content shows no text before the reading.
        String s = itemNode.getTxtContent() == null ? "" : itemNode.getTxtContent();
        // Size is set in raw pixels, e.g. txtSize 12 with ratio 2.0 gives a 24 px font.
        contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemNode.getTxtSize() * ratio);
        contentTxt.setTextColor(itemNode.getTxtColor());
        String ending = "";
        // getTempOrHumi 0 means temperature, with getTempType 0 giving the Celsius sample and
        // anything else Fahrenheit; any nonzero mode gives the humidity sample.
        if (itemNode.getTempOrHumi() == 0) {
            if (itemNode.getTempType() == 0) {
                ending = "25℃";
            } else {
                ending = "77℉";
            }
        } else {
            ending = "90%RH";
        }
        s += ending;
        // Formatting with "%s" returns s unchanged.
        contentTxt.setText(String.format("%s", s));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the child TextView first; the view then takes the spec sizes as they are,
        // whatever the spec mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wpixel = MeasureSpec.getSize(widthMeasureSpec);
        int hpixel = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(wpixel, hpixel);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // Writes the laid-out size back into this view's own params, one pixel narrower than the
        // given bounds.
        layoutParams.width = w - 1;
        layoutParams.height = h;
        setLayoutParams(layoutParams);
        Log.e("TempPreview.onLayout", " l = " + l + " t=" + t + " r=" + r + " b=" + b);
        super.onLayout(changed, l, t, r, b);
        // Handle points come from the first laid-out size; postInvalidate queues a redraw so the
        // frame appears at that size.
        if(isFirst) {
            initPositions(w, h);
            isFirst = false;
            postInvalidate();
        }
    }
    @Override
    public void initPositions(int w, int h) {
        four_corner_coordinate_positions[0][0] = 0;//左上角
        four_corner_coordinate_positions[0][1] = 0;
        four_corner_coordinate_positions[1][0] = w;//右上角
        four_corner_coordinate_positions[1][1] = 0;
        four_corner_coordinate_positions[2][0] = 0;//左下角
        four_corner_coordinate_positions[2][1] = h;
        four_corner_coordinate_positions[3][0] = w ;//右下角
        four_corner_coordinate_positions[3][1] = h;
        four_corner_coordinate_positions[4][0] = w/2;//上中
        four_corner_coordinate_positions[4][1] = 0;
        four_corner_coordinate_positions[5][0] = w/2;//下中
        four_corner_coordinate_positions[5][1] = h ;
        four_corner_coordinate_positions[6][0] = 0 ;//左中
        four_corner_coordinate_positions[6][1] = h/2;
        four_corner_coordinate_positions[7][0] = w ;//右中
        four_corner_coordinate_positions[7][1] = h/2;

        centerPosition[0] = w/2; //中心点
        centerPosition[1] = h/2;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A selected node gets a different frame color plus touch lines; an unselected one gets
        // only the frame.
        if (windowNode.isSelected()) {
            bounds.drawBounds(canvas,0xFFFFFF00);
            bounds.drawTouchLine(canvas);
        } else {
            bounds.drawBounds(canvas, 0xFFFFFFFF);
        }
    }
    @Override
    public  int isInTheCornerCircle(float x, float y, int offsetX) {  //判断是否在四个角中的某个圆内
        // Hit radius grows with the scale, e.g. scaleRatio 1 gives 8 × √10 ≈ 25.3 times
        // DENSITY_MODULUS.
        double r = DENSITY_MODULUS * 8.0f * Math.sqrt(scaleRatio + 9);
        double x2 = x + offsetX - this.getLeft();
        double y2 = y - this.getTop();
        int w = this.getWidth();
        int h = this.getHeight();
        // The inner three-fifths box counts as the body, so index 8 is returned before any handle
        // test. For a 300 × 150 view that box spans x 60–240 and y 30–120.
        if (x2 > w / 5.0f && x2 < w * 4.0f / 5.0f && y2 > h / 5.0f && y2 < h * 4.0f / 5.0f) {
            return 8; // 中间区域
        }
        int locateIndex;
        // Outside the body, a thirds grid picks the nearest handle. For example, a local point
        // (10, 10) in a 300 × 150 view has x < 100 and y < 50, so it picks handle 0.
        if (x2 < w / 3.0f) {
            if (y2 < h / 3.0f) {
                locateIndex = 0;
            } else if (y2 > h * 2.0f / 3.0f) {
                locateIndex = 2;
            } else {
                locateIndex = 6;
            }
        } else if (x2 > w * 2.0f / 3.0f) {
            if (y2 < h / 3.0f) {
                locateIndex = 1;
            } else if (y2 > h * 2.0f / 3.0f) {
                locateIndex = 3;
            } else {
                locateIndex = 7;
            }
        } else {
            if (y2 < h / 3.0f) {
                locateIndex = 4;
            } else if (y2 > h * 2.0f / 3.0f) {
                locateIndex = 5;
            } else {
                locateIndex = 0;
            }
        }
        x = four_corner_coordinate_positions[locateIndex][0];
        y = four_corner_coordinate_positions[locateIndex][1];
        // Euclidean distance from the touch to the chosen handle. For (10, 10) against handle 0 at
        // (0, 0) it is about 14.1, which is a hit when r ≥ 14.1; otherwise the result is -1.
        double touchR = Math.sqrt((float) Math.pow((double)(x2 - (double) x), 2.0f) + (float) Math.pow((double)(y2 - (double) y), 2.0f));
        boolean inCirle = r >= touchR;
        return inCirle ? locateIndex : -1;
    }

    /**
     * Returns the requested move with an axis zeroed when the moved edge would cross the 20 px
     * margin or pass the given limit plus 20. For example, left 25, endx -3 and scaleRatio 2 give
     * 25 − 6 = 19 < 20, so the x delta becomes 0.
     */
    @Override
    public int[] getoffsetXandoffsetY(int endx, int endy, int widthPixels, int screenHorizontalPixels) {
        /**
         * 把arr里的两个元素默认赋值成x，y因为如果不能移动，相当于没有移动
         */
        int[] arr = new int[]{endx, endy};
        if (getLeft() + endx * scaleRatio < 20
                || getRight() + endx * scaleRatio > widthPixels + 20) {
            arr[0] = 0;
        }
        if (getTop() + endy * scaleRatio < 20
                || getBottom() + endy * scaleRatio > screenHorizontalPixels + 20) {
            arr[1] = 0;
        }
        return arr;
    }
    /**
     * Strict comparisons in parent coordinates, so a point exactly on an edge returns -1.
     */
    @Override
    public int isInTheArea(float x, float y) {
        if (x > this.getLeft() && x < this.getRight() && y > this.getTop() && y < this.getBottom()) {
            return 1;
        }
        return -1;
    }

    /**
     * Each handle case rejects the change if a moved edge would cross the 20 px margin, pass maxW
     * or maxH plus 20, or leave less than MIN_SIZE (16 × scaleRatio px, e.g. 48 px at ratio 3)
     * between opposite edges. A rejected case leaves the view and node values unchanged.
     */
    @Override
    public boolean changgeFourCoodinatePositionEx(int circleIndex, int x, int y, int maxW, int maxH, int winWidth, int winHeight) {
        //这部分是移动的逻辑，通过避免超出边界来进行判断。即在小于某个值，触底的时候不能移动
        float MIN_SIZE = 16 * scaleRatio; // 最小尺寸
        Log.e(".changeFourPositionEx", "point=" + circleIndex + " stepX=" + x + " stepY=" + y);
        int mwinWidth, mwinHeight, mx, my;
        mwinWidth = windowNode.getWinWidth();
        mwinHeight = windowNode.getWinHeight();
        mx = windowNode.getStartX();
        my = windowNode.getStartY();
        // Deltas arrive in node units; from here on x and y are view pixels.
        x *= scaleRatio;
        y *= scaleRatio;
        boolean reshaped = true;
        // Dragging a left or top handle moves that edge and shrinks the size; dragging a right or
        // bottom handle only grows or shrinks the size. Only left and top moves change the node's
        // start.
        switch (circleIndex) {
            case 0:
                if (getLeft() + x < 20 || getTop() + y < 20
                        || getLeft() + x + MIN_SIZE > getRight()
                        || getTop()+y+MIN_SIZE > getBottom()
                        ) {
                    reshaped = false;
                } else {

                    // Only the right and bottom entries need shifting here, because initPositions
                    // rebuilds every handle from row 3 after a successful change.
                    four_corner_coordinate_positions[1][0] -= x;
                    four_corner_coordinate_positions[2][1] -= y;
                    four_corner_coordinate_positions[3][0] -= x;
                    four_corner_coordinate_positions[3][1] -= y;

                    layout(getLeft() + x, getTop() + y, getRight(),getBottom());
                    // x was multiplied by scaleRatio, so this division recovers the node delta
                    // exactly. For example, x = 4 at ratio 2 moves the left edge 8 px, shrinks
                    // winWidth by 4 and adds 4 to startX.
                    mwinWidth -= x / scaleRatio;
                    mwinHeight -= y / scaleRatio;
                    mx += x / scaleRatio;
                    my += y / scaleRatio;
                }
                break;
            case 1:
                    if (getRight() + x < 20
                        || getTop() + y < 20
                        || getRight() + x > maxW + 20
                        || getRight() + x < getLeft() + MIN_SIZE
                        || getTop() + y + MIN_SIZE > getBottom()
                        ) {
                    reshaped = false;
                    break;
                }

                four_corner_coordinate_positions[1][0] += x;
                four_corner_coordinate_positions[2][1] -= y;
                four_corner_coordinate_positions[3][0] += x;
                four_corner_coordinate_positions[3][1] -= y;
                layout(getLeft(),getTop() + y ,getRight() + x,getBottom());
                mwinWidth += x / scaleRatio;
                mwinHeight -= y / scaleRatio;
                my += y / scaleRatio;
                break;
            case 2:
                        if (getLeft() + x < 20
                        || getBottom() + y > maxH + 20
                        || getLeft() + x + MIN_SIZE > getRight()
                        || getBottom() + y < getTop() + MIN_SIZE
                        ) {   // 判断越界
                    reshaped = false;
                    break;
                }

                four_corner_coordinate_positions[1][0] -= x;
                four_corner_coordinate_positions[2][1] += y;
                four_corner_coordinate_positions[3][0] -= x;
                four_corner_coordinate_positions[3][1] += y;//右下角
                layout(getLeft() + x, getTop(), getRight(),getBottom() + y);
                mwinWidth -= x / scaleRatio;
                mwinHeight += y / scaleRatio;
                mx += x / scaleRatio;
                break;
            case 3:
                    if (getRight() + x < 20
                        || getBottom() + y > maxH + 20
                        || getRight() + x > maxW + 20
                        || getRight() + x < getLeft() + MIN_SIZE
                        || getBottom() + y < getTop() + MIN_SIZE
                        ) {  // 判断越界
                    reshaped = false;
                    break;
                }

                four_corner_coordinate_positions[1][0] += x;
                four_corner_coordinate_positions[2][1] += y;
                four_corner_coordinate_positions[3][0] += x;
                four_corner_coordinate_positions[3][1] += y;

                layout(getLeft(), getTop(), getRight() + x,getBottom() + y);
                mwinWidth += x / scaleRatio;
                mwinHeight += y / scaleRatio;
                break;
            // Edge handles also reject a zero delta on their own axis, so a purely sideways drag
            // on a midpoint returns false; corner handles accept zero deltas.
            case 4:
                if (y == 0
                        || getTop() + y < 20
                        ||getTop() + y + MIN_SIZE > getBottom()
                        ) {
                    reshaped = false;
                    break;
                }
                four_corner_coordinate_positions[2][1] -= y;
                four_corner_coordinate_positions[3][1] -= y;

                layout(getLeft(), getTop() + y, getRight(),getBottom());
                mwinHeight -= y / scaleRatio;
                my += y / scaleRatio;
                break;
            case 5:
                if (y == 0
                        || getBottom() + y > maxH + 20
                        || getBottom() + y < getTop() + MIN_SIZE
                        ) {
                    reshaped = false;
                    break;
                }
                four_corner_coordinate_positions[2][1] += y;
                four_corner_coordinate_positions[3][1] += y;
                layout(getLeft(), getTop(), getRight(),getBottom() + y);
                mwinHeight += y / scaleRatio;
                break;
            case 6:
                if (x == 0
                        || getLeft() + x < 20
                        || getLeft() + x + MIN_SIZE > getRight()
                        ) {
                    reshaped = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] -= x; // 右上角
                four_corner_coordinate_positions[3][0] -= x;
                layout(getLeft() + x, getTop(), getRight(),getBottom());
                mwinWidth -= x / scaleRatio;
                mx += x / scaleRatio;
                break;
            case 7:
                if (x == 0
                        || getRight() + x > maxW + 20
                        || getRight() + x < getLeft() + MIN_SIZE
                        ) {
                    reshaped = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] += x; // 右上角
                four_corner_coordinate_positions[3][0] += x;
                layout(getLeft(), getTop(), getRight() + x,getBottom());
                mwinWidth += x / scaleRatio;
                break;
            default:
                reshaped = false;
        }
        // Row 3 equals the new width and height, so all eight handle points are recomputed from
        // it.
        if (reshaped) {
            initPositions((int) four_corner_coordinate_positions[3][0], (int) four_corner_coordinate_positions[3][1]);
        }
        // The node is written even when the change is rejected; it then receives the values it
        // already held.
        windowNode.setWinWidth(mwinWidth);
        windowNode.setWinHeight(mwinHeight);
        windowNode.setStartX(mx);
        windowNode.setStartY(my);
        return reshaped;
    }

    /**
     * Moves the view by the scaled delta but the node start by the unscaled delta, clamping the
     * node start at 0. For example, startX 2 with x = -5 gives -3, stored as 0.
     */
    @Override
    public void changePosition(int x, int y, int maxW, int maxH) {
        layout(getLeft() + x * scaleRatio, getTop() + y * scaleRatio, getRight() + x * scaleRatio, getBottom() + y * scaleRatio);
        int startX = windowNode.getStartX();
        int startY = windowNode.getStartY();
        startX = startX + x;
        startY = startY + y;
        if (startX < 0) {
            startX = 0;
        }
        if (startY < 0) {
            startY = 0;
        }
        windowNode.setStartX(startX);
        windowNode.setStartY(startY);
    }

    /**
     * Same move as the four-argument version, except the target rectangle is first checked against
     * the other previews; on overlap nothing moves and false is returned.
     */
    @Override
    public boolean changePosition(int x, int y, int maxW, int maxH, LongSparseArray<Pair<BoundsChangeView, ItemNode>> arr, int offsetX) {
        x = x * scaleRatio;
        y = y * scaleRatio;
        if (hasCovered(getLeft() + x, getTop() + y, getWidth(), getHeight(), arr, offsetX)) {
            return false;
        }
        layout(getLeft() + x, getTop() + y, getRight() + x, getBottom() + y);
        int startX = windowNode.getStartX();
        int startY = windowNode.getStartY();
        // Dividing the scaled delta recovers the node delta exactly, so the view and node stay in
        // step.
        startX = startX + x / scaleRatio;
        startY = startY + y / scaleRatio;
        if (startX < 0) {
            startX = 0;
        }
        if (startY < 0) {
            startY = 0;
        }
        windowNode.setStartX(startX);
        windowNode.setStartY(startY);
        return true;
    }
    /**
     * Returns true at the first other entry whose view overlaps the candidate rectangle shifted
     * right by offsetX; an empty array gives false.
     */
    private boolean hasCovered(int l, int t, int w, int h,
                               LongSparseArray<Pair<BoundsChangeView, ItemNode>> arr, int offsetX) {
        for (int i = 0; i < arr.size(); i++) {
            // The entry keyed by this node's own id is skipped, so a view never blocks itself.
            if (arr.keyAt(i) != windowNode.getId()) { // 屏蔽自身
                if (arr.valueAt(i).first.isOverlap(l + offsetX, t, w, h)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Edges that only touch do not count as overlap. For example, this view at left 0 with width
     * 100 and a candidate at l = 100 fail the second test.
     */
    @Override
    public boolean isOverlap(int l, int t, int w, int h) {
        return (l + w > this.getLeft()) && (this.getLeft() + this.getWidth() > l)
                && (t + h > this.getTop()) && (this.getTop() + this.getHeight() > t);
    }

    /**
     * Same handle rules and updates as the first resize method, plus each case first rejects a
     * rectangle that would overlap another preview in arr.
     */
    @Override
    public boolean changgeFourCoodinatePositionEx(int circleIndex, int x, int y, int maxW, int maxH, LongSparseArray<Pair<BoundsChangeView, ItemNode>> arr, int offsetX) {
        float MIN_SIZE = 16 * scaleRatio; // 最小尺寸
        Log.e(".changeFourPositionEx", "point=" + circleIndex + " stepX=" + x + " stepY=" + y);
        int mwinWidth, mwinHeight, mx, my;
        mwinWidth = windowNode.getWinWidth();
        mwinHeight = windowNode.getWinHeight();
        mx = windowNode.getStartX();
        my = windowNode.getStartY();
        x *= scaleRatio;
        y *= scaleRatio;
        boolean reshaped = true;
        switch (circleIndex) {
            case 0:
                // The candidate is the rectangle after the drag: left and top shift by the delta
                // while width and height shrink by it, mirroring the layout call below.
                if (hasCovered(getLeft() + x, getTop() + y, getWidth() - x, getHeight() - y, arr, offsetX)
                        || getLeft() + x < 20 || getTop() + y < 20
                        || getLeft() + x + MIN_SIZE > getRight()
                        || getTop()+y+MIN_SIZE > getBottom()
                        ) {
                    reshaped = false;
                } else {

                    four_corner_coordinate_positions[1][0] -= x;
                    four_corner_coordinate_positions[2][1] -= y;
                    four_corner_coordinate_positions[3][0] -= x;
                    four_corner_coordinate_positions[3][1] -= y;

                    layout(getLeft() + x, getTop() + y, getRight(),getBottom());
                    mwinWidth -= x / scaleRatio;
                    mwinHeight -= y / scaleRatio;
                    mx += x / scaleRatio;
                    my += y / scaleRatio;
                }
                break;
            case 1:
                // For the top-right handle the width grows by x while the top moves, so the height
                // shrinks by y.
                if (hasCovered(getLeft(), getTop() + y, getWidth() + x, getHeight() - y, arr, offsetX)
                        || getRight() + x < 20
                        || getTop() + y < 20
                        || getRight() + x > maxW + 20
                        || getRight() + x < getLeft() + MIN_SIZE
                        || getTop() + y + MIN_SIZE > getBottom()
                        ) {
                    reshaped = false;
                    break;
                }

                four_corner_coordinate_positions[1][0] += x;
                four_corner_coordinate_positions[2][1] -= y;
                four_corner_coordinate_positions[3][0] += x;
                four_corner_coordinate_positions[3][1] -= y;
                layout(getLeft(),getTop() + y ,getRight() + x,getBottom());
                mwinWidth += x / scaleRatio;
                mwinHeight -= y / scaleRatio;
                my += y / scaleRatio;
                break;
            case 2:
                if (hasCovered(getLeft() + x, getTop(), getWidth() - x, getHeight() + y, arr, offsetX)
                        || getLeft() + x < 20
                        || getBottom() + y > maxH + 20
                        || getLeft() + x + MIN_SIZE > getRight()
                        || getBottom() + y < getTop() + MIN_SIZE
                        ) {   // 判断越界
                    reshaped = false;
                    break;
                }

                four_corner_coordinate_positions[1][0] -= x;
                four_corner_coordinate_positions[2][1] += y;
                four_corner_coordinate_positions[3][0] -= x;
                four_corner_coordinate_positions[3][1] += y;//右下角
                layout(getLeft() + x, getTop(), getRight(),getBottom() + y);
                mwinWidth -= x / scaleRatio;
                mwinHeight += y / scaleRatio;
                mx += x / scaleRatio;
                break;
            case 3:
                // The bottom-right handle keeps the origin and tests the grown size against the
                // other previews.
                if (hasCovered(getLeft(), getTop(), getWidth() + x, getHeight() + y, arr, offsetX)
                        ||  getRight() + x < 20
                        || getBottom() + y > maxH + 20
                        || getRight() + x > maxW + 20
                        || getRight() + x < getLeft() + MIN_SIZE
                        || getBottom() + y < getTop() + MIN_SIZE
                        ) {  // 判断越界
                    reshaped = false;
                    break;
                }

                four_corner_coordinate_positions[1][0] += x;
                four_corner_coordinate_positions[2][1] += y;
                four_corner_coordinate_positions[3][0] += x;
                four_corner_coordinate_positions[3][1] += y;

                layout(getLeft(), getTop(), getRight() + x,getBottom() + y);
                mwinWidth += x / scaleRatio;
                mwinHeight += y / scaleRatio;
                break;
            case 4:
                if (hasCovered(getLeft(), getTop() + y, getWidth(), getHeight() - y, arr, offsetX)
                        || y == 0
                        || getTop() + y < 20
                        || getTop() + y + MIN_SIZE > getBottom()
                        ) {
                    reshaped = false;
                    break;
                }
                four_corner_coordinate_positions[2][1] -= y;
                four_corner_coordinate_positions[3][1] -= y;

                layout(getLeft(), getTop() + y, getRight(),getBottom());
                mwinHeight -= y / scaleRatio;
                my += y / scaleRatio;
                break;
            case 5:
                if (hasCovered(getLeft(), getTop(), getWidth(), getHeight() + y, arr, offsetX)
                        || y == 0
                        || getBottom() + y > maxH + 20
                        || getBottom() + y < getTop() + MIN_SIZE
                        ) {
                    reshaped = false;
                    break;
                }
                four_corner_coordinate_positions[2][1] += y;
                four_corner_coordinate_positions[3][1] += y;
                layout(getLeft(), getTop(), getRight(),getBottom() + y);
                mwinHeight += y / scaleRatio;
                break;
            case 6:
                if (hasCovered(getLeft() + x, getTop(), getWidth() - x, getHeight(), arr, offsetX)
                        || x == 0
                        ||  getLeft() + x < 20
                        || getLeft() + x + MIN_SIZE > getRight()
                        ) {
                    reshaped = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] -= x; // 右上角
                four_corner_coordinate_positions[3][0] -= x;
                layout(getLeft() + x, getTop(), getRight(),getBottom());
                mwinWidth -= x / scaleRatio;
                mx += x / scaleRatio;
                break;
            case 7:
                if (hasCovered(getLeft(), getTop(), getWidth() + x, getHeight(), arr, offsetX)
                        || x == 0
                        || getRight() + x > maxW + 20
                        || getRight() + x < getLeft() + MIN_SIZE
                        ) {
                    reshaped = false;
                    break;
                }
                four_corner_coordinate_positions[1][0] += x; // 右上角
                four_corner_coordinate_positions[3][0] += x;
                layout(getLeft(), getTop(), getRight() + x,getBottom());
                mwinWidth += x / scaleRatio;
                break;
            default:
                reshaped = false;
        }
        // Only a successful change rebuilds the handle points; a rejected one leaves them and the
        // view untouched.
        if (reshaped) {
            initPositions((int) four_corner_coordinate_positions[3][0], (int) four_corner_coordinate_positions[3][1]);
        }
        windowNode.setWinWidth(mwinWidth);
        windowNode.setWinHeight(mwinHeight);
        windowNode.setStartX(mx);
        windowNode.setStartY(my);
        return reshaped;
    }

}
