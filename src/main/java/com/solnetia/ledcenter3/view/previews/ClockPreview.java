/*
 * Shows a preview of a clock item as a FrameLayout that stacks a content view under a TimeView. A
 * java.util.Timer refreshes both views once a second until the view is detached. onDraw outlines
 * the view, yellow with touch handles when its WindowNode is selected and white otherwise. The
 * host drags or resizes the view through eight handle indices, and each accepted change is written
 * back to the WindowNode as start and size in window units, which are view pixels divided by
 * scaleRatio. The handle array stays in local pixels: the resize methods edit its corner entries,
 * and onLayout recomputes the middle entries from them.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.DateUtil;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实现时钟的文本预览类,包括时钟的表盘和时钟显示
 */

public class ClockPreview extends FrameLayout implements BoundsChangeView {

    /**
     * Delegating through this(...) reaches the 3-argument constructor, where the field
     * initializers run, so the handle array already exists when it is handed to PreviewBounds
     * below.
     */
    public ClockPreview(Context context) {
        this(context, null, 0);
        bounds = new PreviewBounds(four_corner_coordinate_positions);
        // A FrameLayout skips onDraw by default, and without this call the border would never be
        // drawn.
        setWillNotDraw(false);
        // Created once and reused on every onLayout pass instead of allocating new params each
        // time.
        layoutParams = new LayoutParams(0, 0);
    }

    public ClockPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This is the only constructor that builds the child views and the WindowNode and ItemNode
     * references that onDraw, setText and the resize methods read. TimeView is added second, so it
     * is drawn above the content view.
     */
    public ClockPreview(Context context, WindowNode windowNode, ItemNode itemNode, int scaleRatio) {
        this(context);
        this.windowNode = windowNode;
        this.mItemNode = itemNode;
        this.scaleRatio = scaleRatio;
        clockContentView = new ClockContentView(context, windowNode, itemNode, scaleRatio);
        addView(clockContentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        timeView = new TimeView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        timeView.setLayoutParams(params);
        addView(timeView);
        // Timer.schedule throws IllegalStateException if the task is already scheduled or the
        // timer has been cancelled, so start may run only once for each instance, and this call is
        // that once.
        start();
    }

    public ClockPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives the handle array at construction and draws the border and the corner touch lines
     * from it.
     */
    PreviewBounds bounds = null;

    /**
     * The selected state is read again on each draw, so the host must call invalidate after
     * changing the selection to switch between the white and yellow borders.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(windowNode.isSelected()) {   // 如果当前窗口被选中
            bounds.drawBounds(canvas, Color.YELLOW);    // 画窗口的边框
            bounds.drawTouchLine(canvas);   // 画窗口边框的四个角
        } else {
            bounds.drawBounds(canvas, Color.WHITE);
        }
    }

    /**
     * Stopping here ends the once-a-second calls into the child views after the preview leaves the
     * window. Because the Timer is then cancelled, this instance cannot be restarted.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    private ClockContentView clockContentView;
    private TimeView timeView;

    /**
     * Set on each layout to the view's own laid-out size.
     */
    private android.widget.FrameLayout.LayoutParams layoutParams;
    /**
     * View pixels per window unit. Offsets that arrive in window units are multiplied by it before
     * they touch the layout; it is 1 unless the 4-argument constructor sets it.
     */
    private int scaleRatio = 1;

    /**
     * 设置时钟的文本的方法
     * @param itemNode 节目节点
     * @param fontIndex 字体索引
     */
    public void setText(ItemNode itemNode, int fontIndex) {
        // The flags are compared with 1 exactly, so any other stored value turns the hands or the
        // degree marks off.
        timeView.setEnableClockHand(itemNode.getTimeHand() == 1);
        timeView.setEnableClockDegree(itemNode.getTimeDegree() == 1);
        if(itemNode.getTimeHand() == 1) {
            // When hands are shown, the current hour, minute and second in the item's time zone
            // are pushed at once, so the dial is right before the first timer tick one second
            // later.
            Calendar calendar = Calendar.getInstance(getTimeZone(), Locale.US);

            timeView.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get
                    (Calendar.SECOND));
        }
    }

    /**
     * Builds a "GMT"-prefixed zone id from the device zone's offset string and the item's stored
     * zone string, combined by DateUtil. It needs mItemNode, which only the 4-argument constructor
     * sets.
     */
    private TimeZone getTimeZone() {
        // 本地时区的偏移部分
        String timeZoneDisplayName = DateUtil.getLocalOffset(TimeZone.getDefault());
        String zoneId = String.format("%s%s", "GMT", DateUtil.getAjustTimeZoneValue(timeZoneDisplayName.toCharArray(),
                mItemNode.getTimeZone().toCharArray()));

        // TimeZone.getTimeZone returns GMT for an id it cannot parse, so a malformed offset shows
        // GMT time instead of failing.
        return TimeZone.getTimeZone(zoneId);
    }

    public void start() {
        // The first run comes after a 1000 ms delay and then repeats every 1000 ms, with
        // fixed-delay spacing.
        mTimer.schedule(task, 1000, 1000);
    }

    private void stop() {
        // Cancelling both the Timer and the task stops any further runs; a run already in progress
        // may still finish.
        mTimer.cancel();
        task.cancel();
    }

    /**
     * One Timer for each preview. Its tasks run on the Timer's own background thread, not the UI
     * thread.
     */
    private Timer mTimer = new Timer();
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Each tick advances the clock hands, then refreshes the content view.
            timeView.setTimeTask();
            clockContentView.updateContent();
        }
    };
    private ItemNode mItemNode;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is taken straight from the spec sizes whatever their mode, after super
        // has measured the children. An AT_MOST spec of 300 therefore gives exactly 300.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The view's own params are set to the span it was just given, one pixel narrower. For
        // example, l=20 and r=220 give a width of 199.
        layoutParams.width = r - l - 1;
        layoutParams.height = b - t;
        setLayoutParams(layoutParams);
        Log.e("ClockPreview.onLayout", " l = " + l + " t=" + t + " r=" + r + " b=" + b);
        super.onLayout(changed, l, t, r, b);
        // The handles are computed from the size only on the first layout. Later size changes come
        // from the resize methods, which adjust the corner entries themselves; the middle entries
        // follow from the corners on each layout.
        if(isFirst) {
            initPositions(r - l, b - t);
            isFirst = false;
        }
        // The resize methods call layout(), which comes back here, so the middle handles follow
        // each corner change on the next layout.
        updateMiddlePositions();
    }

    /**
     * Only the coordinates that depend on a corner are rewritten. [4] and [6] keep y=0 and x=0,
     * because the local origin stays at the top-left. With corner 3 at (200,100), [4]=(100,0),
     * [5]=(100,100), [6]=(0,50) and [7]=(200,50). The divisions here are float, so a width of 201
     * gives 100.5.
     */
    private void updateMiddlePositions() {
        four_corner_coordinate_positions[4][0] = four_corner_coordinate_positions[1][0] / 2;
        four_corner_coordinate_positions[5][0] = four_corner_coordinate_positions[3][0] / 2;
        four_corner_coordinate_positions[5][1] = four_corner_coordinate_positions[3][1];
        four_corner_coordinate_positions[6][1] = four_corner_coordinate_positions[2][1] / 2;
        four_corner_coordinate_positions[7][0] = four_corner_coordinate_positions[3][0];
        four_corner_coordinate_positions[7][1] = four_corner_coordinate_positions[3][1] / 2;
    }

    /**
     * Cleared after the first layout, so later layouts keep the handle values that the resize
     * methods adjusted.
     */
    boolean isFirst = true;

    /**
     * Handle points in this view's local pixels: 0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right, 4 top-middle, 5 bottom-middle, 6 left-middle, 7 right-middle. Entry 0 stays
     * (0,0), because moving a left or top edge relocates the whole view instead of the origin.
     */
    float four_corner_coordinate_positions[][] = new float[8][2];
    float centerPosition[] = new float[2];
    private WindowNode windowNode;


    /**
     * The halves use int division before being stored as floats, so a width of 201 gives middle x
     * 100.0. The float halving in updateMiddlePositions would give 100.5.
     */
    @Override
    public void initPositions(int width, int height) {
        four_corner_coordinate_positions[0][0] = 0;
        four_corner_coordinate_positions[0][1] = 0;
        four_corner_coordinate_positions[1][0] = width;
        four_corner_coordinate_positions[1][1] = 0;
        four_corner_coordinate_positions[2][0] = 0;
        four_corner_coordinate_positions[2][1] = height;
        four_corner_coordinate_positions[3][0] = width;
        four_corner_coordinate_positions[3][1] = height;
        four_corner_coordinate_positions[4][0] = width / 2;
        four_corner_coordinate_positions[4][1] = 0;
        four_corner_coordinate_positions[5][0] = width / 2;
        four_corner_coordinate_positions[5][1] = height;
        four_corner_coordinate_positions[6][0] = 0;
        four_corner_coordinate_positions[6][1] = height / 2;
        four_corner_coordinate_positions[7][0] = width;
        four_corner_coordinate_positions[7][1] = height / 2;
        centerPosition[0] = width / 2;
        centerPosition[1] = height / 2;
    }

    /**
     * 判断是得到选中窗口四个顶点绘制的四个圆中的哪一个,
     * 并判断当前坐标与选中中心点的距离,判断是否在阈值之间.
     * @param x 当前touch的点的x坐标
     * @param y 当前touch的点的y坐标
     * @param offsetY1 过度区域的值
     * @return int 类型的值:-1,不在任何圆内;8,在窗口的中心区域
     */
    @Override
    public int isInTheCornerCircle(float x, float y, int offsetY1) {
        // The hit radius grows with the square root of scaleRatio+9. For scaleRatio 1 it is
        // DENSITY_MODULUS*8*3.162, about 25.3 times DENSITY_MODULUS.
        double t = DENSITY_MODULUS * 8 * (Math.sqrt(scaleRatio + 9));
        // Converts the touch from parent coordinates into this view's local space, the same space
        // as the handle array, with offsetY1 added to x only.
        double touchX = x + offsetY1 - getLeft();
        double touchY = y - getTop();
        int circleIndex;
        // A touch strictly inside the middle three-fifths on both axes counts as the body (8) and
        // skips the radius test. With width 300 and height 150, that is x in (60,240) and y in
        // (30,120).
        if(touchX > getWidth() / 5.0f && touchX < getWidth() * 4.0f / 5 && touchY > getHeight() / 5.0f && touchY < getHeight() * 4.0f / 5.0f) {
            return 8;
        } else if(touchX < getWidth() / 3.0f) {
            if(touchY < getHeight() / 3.0f) {
                circleIndex = 0;
            } else if(touchY > getHeight() * 2.0f / 3.0f) {
                circleIndex = 2;
            } else {
                circleIndex = 6;
            }
        } else if(touchX > getWidth() * 2.0f / 3) {
            if(touchY < getHeight() / 3.0f) {
                circleIndex = 1;
            } else if(touchY > getHeight() * 2.0f / 3.0f) {
                circleIndex = 3;
            } else {
                circleIndex = 7;
            }
        } else {
            if(touchY < getHeight() / 3.0f) {
                circleIndex = 4;
            } else if(touchY > getHeight() * 2.0f / 3.0f) {
                circleIndex = 5;
            } else {
                circleIndex = 0;
            }

        }
        // The chosen handle only counts if the touch lies within radius t of it. With width 300
        // and height 150, a touch at local (10,140) falls in the left column and bottom row, so it
        // selects handle 2 at (0,150). The distance is sqrt(100+100), about 14.1, so with
        // DENSITY_MODULUS 1 (t about 25.3) the method returns 2.
        if(Math.sqrt((float) Math.pow(touchX - four_corner_coordinate_positions[circleIndex][0], 2) + (float) Math.pow(touchY - four_corner_coordinate_positions[circleIndex][1], 2)) > t) {
            circleIndex = -1;
        }
        return circleIndex;
    }

    /**
     * Returns the drag offsets in window units. An axis is zeroed when moving by offset*scaleRatio
     * would put the near edge below 20 pixels or the far edge more than 20 pixels past the preview
     * size; the other axis is kept.
     */
    @Override
    public int[] getoffsetXandoffsetY(int offsetY1, int offsetY2, int mPreviewWidth, int mPreviewHeight) {
        int offsetY[] = {offsetY1, offsetY2};

        // For example, left 25, offsetY1 -3 and scaleRatio 2 give 25-6=19, which is below 20, so
        // the x offset becomes 0. The empty branch keeps the offset as passed.
        if(!(getLeft() + offsetY1 * scaleRatio < 20) && !(getRight() + offsetY1 * scaleRatio > mPreviewWidth + 20)) {

        } else {
            offsetY[0] = 0;
        }
        if(!(getTop() + offsetY2 * scaleRatio < 20) && !(getBottom() + offsetY2 * scaleRatio > mPreviewHeight + 20)) {

        } else {
            offsetY[1] = 0;
        }
        return offsetY;
    }

    /**
     * The test uses strict bounds in parent coordinates, so a point exactly on an edge returns -1.
     */
    @Override
    public int isInTheArea(float x, float y) {
        if(x > getLeft() && x < getRight() && y > getTop() && y < getBottom()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Resizes by dragging handle l (0-7, matching the handle array) by offsets in window units.
     * width and height are the screen limits in pixels. Each edge that moves must stay at least 20
     * pixels from the near border and at most 20 pixels past the far limit, and the view must stay
     * at least min_margin in size. Every check can only clear flag, and the change is applied only
     * if all of them pass.
     */
    @Override
    public boolean changgeFourCoodinatePositionEx(int l, int offsetX, int offsetY, int width, int height, int extraX, int extraY) {
        // The minimum size is 16 window units, converted into pixels.
        int min_margin = 16 * scaleRatio;
        int realOffsetX, realOffsetY;
        Log.e(".changeFourPositionEx", "point=" + l + " stepX=" + offsetX + " stepY=" + offsetY);
        // 每次滑动会改变的大小
        boolean flag = true;
        // Checks and layout work in view pixels, while the WindowNode fields change by the
        // unscaled offsets.
        realOffsetX = offsetX * scaleRatio;
        realOffsetY = offsetY * scaleRatio;
        int winWidth = windowNode.getWinWidth();
        int winHeight = windowNode.getWinHeight();
        int startX = windowNode.getStartX();
        int startY = windowNode.getStartY();
        switch(l) {
            // Only the edges that the handle moves are checked. For the top-left corner, right and
            // bottom stay fixed, so only the 20-pixel floor and the minimum size apply.
            case 0:
                if(getLeft() + realOffsetX < 20) {
                    flag = false;
                }
                if(getTop() + realOffsetY < 20) {
                    flag = false;
                }
                if(getLeft() + realOffsetX + min_margin > getRight()) {
                    flag = false;
                }
                if(getTop() + realOffsetY + min_margin > getBottom()) {
                    flag = false;
                }

                if(flag) {
                    startX += offsetX;
                    startY += offsetY;
                    winWidth -= offsetX;
                    winHeight -= offsetY;
                    // The origin moves with the left and top edges, so the right and bottom handle
                    // coordinates shrink by the same amount to keep their place relative to the
                    // new origin. For example, realOffsetX 10 turns [1][0]=200 into 190.
                    four_corner_coordinate_positions[1][0] -= realOffsetX;
                    four_corner_coordinate_positions[2][1] -= realOffsetY;
                    four_corner_coordinate_positions[3][0] -= realOffsetX;
                    four_corner_coordinate_positions[3][1] -= realOffsetY;
                    layout(getLeft() + realOffsetX, getTop() + realOffsetY, getRight(), getBottom());
                }
                break;
            case 1:
                if(getTop() + realOffsetY < 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX < 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX > width + 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX < getLeft() + min_margin) {
                    flag = false;
                }
                if(getTop() + realOffsetY + min_margin > getBottom()) {
                    flag = false;
                }

                if(flag) {
                    startY += offsetY;
                    winWidth += offsetX;
                    winHeight -= offsetY;
                    four_corner_coordinate_positions[1][0] += realOffsetX;
                    four_corner_coordinate_positions[2][1] -= realOffsetY;
                    four_corner_coordinate_positions[3][0] += realOffsetX;
                    four_corner_coordinate_positions[3][1] -= realOffsetY;
                    layout(getLeft(), getTop() + realOffsetY, getRight() + realOffsetX, getBottom());
                }
                break;
            case 2:
                if(getBottom() + realOffsetY > height + 20) {
                    flag = false;
                }
                if(getLeft() + realOffsetX < 20) {
                    flag = false;
                }
                if(getLeft() + realOffsetX + min_margin > getRight()) {
                    flag = false;
                }
                if(getBottom() + realOffsetY < getTop() + min_margin) {
                    flag = false;
                }
                if(flag) {
                    startX += offsetX;
                    winWidth -= offsetX;
                    winHeight += offsetY;
                    four_corner_coordinate_positions[1][0] -= realOffsetX;
                    four_corner_coordinate_positions[2][1] += realOffsetY;
                    four_corner_coordinate_positions[3][0] -= realOffsetX;
                    four_corner_coordinate_positions[3][1] += realOffsetY;
                    layout(getLeft() + realOffsetX, getTop(), getRight(), getBottom() + realOffsetY);
                }
                break;
            // For example, scaleRatio 2 with offsetX 5 and offsetY -3 moves the right edge by +10
            // and the bottom edge by -6 pixels, and changes winWidth by +5 and winHeight by -3.
            case 3:
                if(getBottom() + realOffsetY > height + 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX < 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX > width + 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX < getLeft() + min_margin) {
                    flag = false;
                }
                if(getBottom() + realOffsetY < getTop() + min_margin) {
                    flag = false;
                }
                if(flag) {
                    winWidth += offsetX;
                    winHeight += offsetY;
                    four_corner_coordinate_positions[1][0] += realOffsetX;
                    four_corner_coordinate_positions[2][1] += realOffsetY;
                    four_corner_coordinate_positions[3][0] += realOffsetX;
                    four_corner_coordinate_positions[3][1] += realOffsetY;
                    layout(getLeft(), getTop(), getRight() + realOffsetX, getBottom() + realOffsetY);
                }
                break;
            case 4:
                // An edge-middle handle moves one axis only, so a step of zero on that axis is
                // rejected and the method returns false.
                if(realOffsetY == 0) {
                    flag = false;
                }
                if(getTop() + realOffsetY < 20) {
                    flag = false;
                }
                if(getTop() + realOffsetY + min_margin > getBottom()) {
                    flag = false;
                }
                if(flag) {
                    winHeight -= offsetY;
                    startY += offsetY;
                    four_corner_coordinate_positions[2][1] -= realOffsetY;
                    four_corner_coordinate_positions[3][1] -= realOffsetY;
                    layout(getLeft(), getTop() + realOffsetY, getRight(), getBottom());
                }
                break;
            case 5:
                if(realOffsetY == 0) {
                    flag = false;
                }
                if(getBottom() + realOffsetY > height + 20) {
                    flag = false;
                }
                if(getBottom() + realOffsetY < getTop() + min_margin) {
                    flag = false;
                }
                if(flag) {
                    winHeight += offsetY;
                    four_corner_coordinate_positions[2][1] += realOffsetY;
                    four_corner_coordinate_positions[3][1] += realOffsetY;
                    layout(getLeft(), getTop(), getRight(), getBottom() + realOffsetY);
                }
                break;
            case 6:
                if(realOffsetX == 0) {
                    flag = false;
                }
                if(getLeft() + realOffsetX < 20) {
                    flag = false;
                }
                if(getLeft() + realOffsetX + min_margin > getRight()) {
                    flag = false;
                }
                if(flag) {
                    winWidth -= offsetX;
                    startX += offsetX;
                    four_corner_coordinate_positions[1][0] -= realOffsetX;
                    four_corner_coordinate_positions[3][0] -= realOffsetX;
                    layout(getLeft() + realOffsetX, getTop(), getRight(), getBottom());
                }
                break;
            case 7:
                if(realOffsetX == 0) {
                    flag = false;
                }
                if(getRight() + realOffsetX > width + 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX < getLeft() + min_margin) {
                    flag = false;
                }
                if(flag) {
                    winWidth += offsetX;
                    four_corner_coordinate_positions[1][0] += realOffsetX;
                    four_corner_coordinate_positions[3][0] += realOffsetX;
                    layout(getLeft(), getTop(), getRight() + realOffsetX, getBottom());
                }
                break;
            default:
                flag = false;
                break;
        }
        // The fields are written back even when the step is rejected. In that case they hold the
        // values just read, so the WindowNode is unchanged.
        windowNode.setWinWidth(winWidth);
        windowNode.setWinHeight(winHeight);
        windowNode.setStartX(startX);
        windowNode.setStartY(startY);
        return flag;
    }

    /**
     * 拖动改变窗口的位置
     * @param offsetX x方向的偏移量
     * @param offsetY y方向的偏移量
     * @param width 屏幕宽度
     * @param height 屏幕高度
     */
    @Override
    public void changePosition(int offsetX, int offsetY, int width, int height) {
        // Moves the view by the scaled offsets without any bounds or overlap check. width and
        // height play no part.
        layout(getLeft() + scaleRatio * offsetX, getTop() + scaleRatio * offsetY, getRight() + scaleRatio * offsetX,
                getBottom() + scaleRatio * offsetY);
        int dx = windowNode.getStartX();
        int dy = windowNode.getStartY();
        dx += offsetX;
        dy += offsetY;
        // The stored start is clamped at 0 on each axis. For example, startX 2 with offsetX -5
        // becomes 0, even though the view itself moved the full 5*scaleRatio pixels.
        if(dy < 0) {
            dy = 0;
        }
        if(dx < 0) {
            dx = 0;
        }
        windowNode.setStartX(dx);
        windowNode.setStartY(dy);
    }

    /**
     *  边框拖动实现当前窗口的位置改变
     * @param offsetX x方向的偏移量
     * @param offsetY y方向的偏移量
     * @param width 窗口宽度
     * @param height 窗口高度
     * @param allview 长数组
     * @param index 判断重叠时附加在x坐标上的偏移
     * @return true:位置已改变;false:与其他窗口重叠
     */
    @Override
    public boolean changePosition(int offsetX, int offsetY, int width, int height, LongSparseArray<Pair<BoundsChangeView, ItemNode>> allview, int index) {
        // The same move, but it is refused when the shifted rectangle would overlap any other
        // window in allview. In that case neither the view nor the WindowNode changes.
        int dx, dy;
        dx = offsetX * scaleRatio;
        dy = offsetY * scaleRatio;
        // The rectangle tested is the current size at the new top-left, in pixels. index is passed
        // on as an extra x shift for the test.
        if(hasCovered(getLeft() + dx, getTop() + dy, getWidth(), getHeight(), allview, index)) {
            return false;
        }
        layout(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom() + dy);

        int x = windowNode.getStartX();
        int y = windowNode.getStartY();
        x += offsetX;
        y += offsetY;
        if(y < 0) {
            y = 0;
        }

        if(x < 0) {
            x = 0;
        }
        windowNode.setStartX(x);
        windowNode.setStartY(y);
        return true;
    }

    @Override
    public boolean isOverlap(int winStartX, int winStartY, int winWidth, int winHeight) {
        int left = getLeft();
        int top = getTop();
        int right = left + getWidth();
        int bottom = top + getHeight();
        // The overlap test uses strict inequalities, so rectangles that only share an edge do not
        // overlap. For example, this view spanning x 100 to 150 and a window starting at x 150 do
        // not overlap, because 150 > 150 is false.
        if((winWidth + winStartX > left) && (right > winStartX) && (winHeight + winStartY > top) &&
                (bottom > winStartY)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true at the first other view whose isOverlap accepts the rectangle, shifted right by
     * index. An empty allview, or one holding only this window, gives false.
     */
    private boolean hasCovered(int x, int y, int mSurfaceWidth, int mSurfaceHeight, LongSparseArray<Pair<BoundsChangeView, ItemNode>> allview, int index) {
        int size = allview.size();
        for(int i = 0; i < size; i++) {
            // The entry whose key equals this window's id is skipped, so the view never collides
            // with itself.
            if(allview.keyAt(i) == windowNode.getId()) {
                continue;
            }
            BoundsChangeView otherview = allview.valueAt(i).first;
            if(otherview.isOverlap(x + index, y, mSurfaceWidth, mSurfaceHeight)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Behaves like the resize method above, except that the rectangle the drag would produce is
     * first tested against every other window in allview. The change is applied, and true
     * returned, only when the bounds checks pass and nothing overlaps.
     */
    @Override
    public boolean changgeFourCoodinatePositionEx(int l, int offsetX, int offsetY, int width, int height, LongSparseArray<Pair<BoundsChangeView, ItemNode>> allview, int index) {
        int min_margin = 16 * scaleRatio;
        int realOffsetX, realOffsetY;
        boolean isOnCovered = false;
        Log.e(".changeFourPositionEx", "point=" + l + " stepX=" + offsetX + " stepY=" + offsetY);
        // 每次滑动会改变的大小
        boolean flag = true;
        realOffsetX = offsetX * scaleRatio;
        realOffsetY = offsetY * scaleRatio;
        int winWidth = windowNode.getWinWidth();
        int winHeight = windowNode.getWinHeight();
        int startX = windowNode.getStartX();
        int startY = windowNode.getStartY();

        switch(l) {
            case 0:
                // The tested rectangle is the one the drag would leave. For the top-left handle
                // with realOffsetX 10, left becomes left+10 and width becomes width-10, while the
                // right edge stays put.
                if(hasCovered(getLeft() + realOffsetX, getTop() + realOffsetY, getWidth() - realOffsetX, getHeight() - realOffsetY, allview, index)) {
                    isOnCovered = true;
                }
                if(getLeft() + realOffsetX < 20) {
                    flag = false;
                }
                if(getTop() + realOffsetY < 20) {
                    flag = false;
                }
                if(getLeft() + realOffsetX + min_margin > getRight()) {
                    flag = false;
                }
                if(getTop() + realOffsetY + min_margin > getBottom()) {
                    flag = false;
                }

                if(flag && !isOnCovered) {
                    startX += offsetX;
                    startY += offsetY;
                    winWidth -= offsetX;
                    winHeight -= offsetY;
                    four_corner_coordinate_positions[1][0] -= realOffsetX;
                    four_corner_coordinate_positions[2][1] -= realOffsetY;
                    four_corner_coordinate_positions[3][0] -= realOffsetX;
                    four_corner_coordinate_positions[3][1] -= realOffsetY;
                    layout(getLeft() + realOffsetX, getTop() + realOffsetY, getRight(), getBottom());
                }
                break;
            case 1:
                if(hasCovered(getLeft(), getTop() + realOffsetY, getWidth() + realOffsetX, getHeight() - realOffsetY, allview, index)) {
                    isOnCovered = true;
                }
                if(getTop() + realOffsetY < 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX < 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX > width + 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX < getLeft() + min_margin) {
                    flag = false;
                }
                if(getTop() + realOffsetY + min_margin > getBottom()) {
                    flag = false;
                }

                if(flag && !isOnCovered) {
                    startY += offsetY;
                    winWidth += offsetX;
                    winHeight -= offsetY;
                    four_corner_coordinate_positions[1][0] += realOffsetX;
                    four_corner_coordinate_positions[2][1] -= realOffsetY;
                    four_corner_coordinate_positions[3][0] += realOffsetX;
                    four_corner_coordinate_positions[3][1] -= realOffsetY;
                    layout(getLeft(), getTop() + realOffsetY, getRight() + realOffsetX, getBottom());
                }
                break;
            case 2:
                if(hasCovered(getLeft() + realOffsetX, getTop(), getWidth() - realOffsetX, getHeight() + realOffsetY, allview, index)) {
                    isOnCovered = true;
                }
                if(getBottom() + realOffsetY > height + 20) {
                    flag = false;
                }
                if(getLeft() + realOffsetX < 20) {
                    flag = false;
                }
                if(getLeft() + realOffsetX + min_margin > getRight()) {
                    flag = false;
                }
                if(getBottom() + realOffsetY < getTop() + min_margin) {
                    flag = false;
                }
                if(flag && !isOnCovered) {
                    startX += offsetX;
                    winWidth -= offsetX;
                    winHeight += offsetY;
                    four_corner_coordinate_positions[1][0] -= realOffsetX;
                    four_corner_coordinate_positions[2][1] += realOffsetY;
                    four_corner_coordinate_positions[3][0] -= realOffsetX;
                    four_corner_coordinate_positions[3][1] += realOffsetY;
                    layout(getLeft() + realOffsetX, getTop(), getRight(), getBottom() + realOffsetY);
                }
                break;
            case 3:
                if(hasCovered(getLeft(), getTop(), getWidth() + realOffsetX, getHeight() + realOffsetY, allview, index)) {
                    isOnCovered = true;
                }
                if(getBottom() + realOffsetY > height + 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX < 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX > width + 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX < getLeft() + min_margin) {
                    flag = false;
                }
                if(getBottom() + realOffsetY < getTop() + min_margin) {
                    flag = false;
                }
                if(flag && !isOnCovered) {
                    winWidth += offsetX;
                    winHeight += offsetY;
                    four_corner_coordinate_positions[1][0] += realOffsetX;
                    four_corner_coordinate_positions[2][1] += realOffsetY;
                    four_corner_coordinate_positions[3][0] += realOffsetX;
                    four_corner_coordinate_positions[3][1] += realOffsetY;
                    layout(getLeft(), getTop(), getRight() + realOffsetX, getBottom() + realOffsetY);
                }
                break;
            case 4:
                if(hasCovered(getLeft(), getTop() + realOffsetY, getWidth(), getHeight() - realOffsetY, allview, index)) {
                    isOnCovered = true;
                }
                if(realOffsetY == 0) {
                    flag = false;
                }
                if(getTop() + realOffsetY < 20) {
                    flag = false;
                }
                if(getTop() + realOffsetY + min_margin > getBottom()) {
                    flag = false;
                }
                if(flag && !isOnCovered) {
                    winHeight -= offsetY;
                    startY += offsetY;
                    four_corner_coordinate_positions[2][1] -= realOffsetY;
                    four_corner_coordinate_positions[3][1] -= realOffsetY;
                    layout(getLeft(), getTop() + realOffsetY, getRight(), getBottom());
                }
                break;
            case 5:
                if(hasCovered(getLeft(), getTop(), getWidth(), getHeight() + realOffsetY, allview, index)) {
                    isOnCovered = true;
                }
                if(realOffsetY == 0) {
                    flag = false;
                }
                if(getBottom() + realOffsetY > height + 20) {
                    flag = false;
                }
                if(getBottom() + realOffsetY < getTop() + min_margin) {
                    flag = false;
                }
                if(flag && !isOnCovered) {
                    winHeight += offsetY;
                    four_corner_coordinate_positions[2][1] += realOffsetY;
                    four_corner_coordinate_positions[3][1] += realOffsetY;
                    layout(getLeft(), getTop(), getRight(), getBottom() + realOffsetY);
                }
                break;
            case 6:
                if(hasCovered(getLeft() + realOffsetX, getTop(), getWidth() - realOffsetX, getHeight(), allview, index)) {
                    isOnCovered = true;
                }
                if(realOffsetX == 0) {
                    flag = false;
                }
                if(getLeft() + realOffsetX < 20) {
                    flag = false;
                }
                if(getLeft() + realOffsetX + min_margin > getRight()) {
                    flag = false;
                }
                if(flag && !isOnCovered) {
                    winWidth -= offsetX;
                    startX += offsetX;
                    four_corner_coordinate_positions[1][0] -= realOffsetX;
                    four_corner_coordinate_positions[3][0] -= realOffsetX;
                    layout(getLeft() + realOffsetX, getTop(), getRight(), getBottom());
                }
                break;
            case 7:
                if(hasCovered(getLeft(), getTop(), getWidth() + realOffsetX, getHeight(), allview, index)) {
                    isOnCovered = true;
                }
                if(realOffsetX == 0) {
                    flag = false;
                }
                if(getRight() + realOffsetX > width + 20) {
                    flag = false;
                }
                if(getRight() + realOffsetX < getLeft() + min_margin) {
                    flag = false;
                }
                if(flag && !isOnCovered) {
                    winWidth += offsetX;
                    four_corner_coordinate_positions[1][0] += realOffsetX;
                    four_corner_coordinate_positions[3][0] += realOffsetX;
                    layout(getLeft(), getTop(), getRight() + realOffsetX, getBottom());
                }
                break;
            default:
                flag = false;
                break;
        }
        windowNode.setWinWidth(winWidth);
        windowNode.setWinHeight(winHeight);
        windowNode.setStartX(startX);
        windowNode.setStartY(startY);
        // False when either a bound check failed or the new rectangle would overlap another
        // window. Either way, the layout and handle entries are left as they were.
        return flag && !isOnCovered;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }
}
