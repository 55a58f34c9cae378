/*
 * Provides an abstract SurfaceView that shows one window of a layout preview as a box that can be
 * moved and resized, and runs a background drawing loop for subclasses. A WindowNode holds the
 * window's start and size in window units, while the view holds the same rectangle in parent
 * pixels, scaled by scaleRatio; each accepted move or resize updates both. Eight handle positions
 * in view-local pixels drive hit testing, drawing and resizing, and they are rebuilt from the
 * bottom-right entry after each resize attempt. The surface callbacks start a MyThread that calls
 * onRun repeatedly until bSurfaceRun is cleared, and suspend and resume pause it between passes.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply onSurfaceCreated, which runs before the thread starts, and onRun, one pass of
 * the drawing loop. They also supply onDestroyed, which is called after the loop is told to stop,
 * and updateContent.
 */
public abstract class BoundsChangeSurfaceView extends SurfaceView implements BoundsChangeView, SurfaceHolder.Callback {
	/**
	 * Replaced with a new thread on each surfaceCreated and null until the first surface exists,
	 * which suspend and resume check before use.
	 */
	protected MyThread th;		// 真正执行操作的线程
	protected SurfaceHolder sh;
	protected boolean isUpdating;
	/**
	 * Set back to 3000, along with frames and currentFrameIndex, every time the surface is
	 * created, so values from an earlier surface do not carry over.
	 */
	protected long refresh=3000;

	protected  int frames=0;
	protected  int currentFrameIndex=0;

	/**
	 * Volatile because the UI thread clears it in surfaceDestroyed or ruinSurface while MyThread
	 * reads it in its loop conditions. Clearing it ends both the outer loop and any suspended
	 * wait.
	 */
	public volatile boolean bSurfaceRun=true;
	public abstract void onDestroyed();
	public abstract void updateContent(boolean bAsync);
	protected abstract void onSurfaceCreated();
	protected abstract void onRun();
	protected Canvas canvas;
    /**
     * Makes onLayout fill the handle positions only on the first layout; after that, the resize
     * methods keep them in step with the view's size.
     */
    boolean isFirst = true;
    PreviewBounds bounds = null;
	/**
	 * 控制四个角及四边中点位置的坐标数组
	 */
	float[][] four_corner_coordinate_positions = new float[8][2];		// 边框四个角及四边中点的坐标
	/**
	 * Handle order in four_corner_coordinate_positions: 0 top-left, 1 top-right, 2 bottom-left, 3
	 * bottom-right, 4 top middle, 5 bottom middle, 6 left middle, 7 right middle.
	 * isInTheCornerCircle returns these same indexes.
	 */
	float[] centerPosition = new float[2];			// 中心点坐标

	protected WindowNode windowNode;
	/**
	 * Cleared when the surface is destroyed or ruinSurface is called.
	 */
	protected List<Bitmap> bitmaps = new ArrayList<>();
	/**
	 * View pixels per window unit. A step of 5 units with scaleRatio 2 moves the view 10 pixels,
	 * while the WindowNode changes by 5.
	 */
	protected int scaleRatio=1;

	public BoundsChangeSurfaceView(Context context) {
		super(context);
		initComponents();
	}

	public BoundsChangeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initComponents();
	}

	public BoundsChangeSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents();
	}

	/**
	 * Only this constructor sets windowNode and bounds, which onDraw and the move and resize
	 * methods read. bounds is built over the same handle array that initPositions fills.
	 */
	public BoundsChangeSurfaceView(Context context, AttributeSet attrs,
			WindowNode windowNode,int scaleRatio) {
		super(context, attrs);
		initComponents();
		this.windowNode = windowNode;
		this.scaleRatio=scaleRatio;
		bounds = new PreviewBounds(four_corner_coordinate_positions);
	}

	/**
	 * 初始化 SurfaceHolder 并注册回调
	 */
	private void initComponents() {
		sh = getHolder();			// 实例化SurfaceHolder
		sh.addCallback(this);		// 注册SurfaceHolder的回调方法

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (isFirst) {
			initPositions(right - left, bottom - top);
			isFirst = false;
		}
	}

	/**
	 * 初始化四个角及四边中点的坐标，以及中心点的坐标。将对应值存储进相关数组中。
	 * （注意：这里的参数 width、height 是控件的宽高，单位为像素）
	 * @param width			宽
	 * @param height		高
	 */
	@Override
	public void initPositions(int width, int height) {
		// Entries are view-local, so top-left is always (0,0) and bottom-right is (width,height).
		// For 300x200 the midpoints are (150,0), (150,200), (0,100) and (300,100), and the center
		// is (150,100). Integer division drops odd halves, so width 301 still gives 150.
		four_corner_coordinate_positions[0][0] = 0;
		four_corner_coordinate_positions[0][1] = 0;

		four_corner_coordinate_positions[1][0] = width;
		four_corner_coordinate_positions[1][1] = 0;

		four_corner_coordinate_positions[2][0] = 0;
		four_corner_coordinate_positions[2][1] = height;

		four_corner_coordinate_positions[3][0] = width;
		four_corner_coordinate_positions[3][1] = height;

		four_corner_coordinate_positions[4][0] = width/2;
		four_corner_coordinate_positions[4][1] = 0;

		four_corner_coordinate_positions[5][0] = width/2;
		four_corner_coordinate_positions[5][1] = height;

		four_corner_coordinate_positions[6][0] = 0;
		four_corner_coordinate_positions[6][1] = height/2;

		four_corner_coordinate_positions[7][0] = width;
		four_corner_coordinate_positions[7][1] = height/2;

		centerPosition[0] = width/2;
		centerPosition[1] = height/2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		// 调用父类的 onDraw() 方法

		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);		// 重置之前绘制的内容
		if (this.windowNode.isSelected()) {			// 选中时边框为黄色（0xffffff00）
			bounds.drawBounds(canvas, 0xffffff00);
			// Touch lines are drawn only for the selected window.
			bounds.drawTouchLine(canvas);

		}
		else{
			bounds.drawBounds(canvas, 0xffffffff);
		}
	}
	

	/**
	 * 判断触点所在的区域：中间区域返回 8，在角点或边中点附近的圆内返回该点的索引，否则返回 -1
	 */
	@Override
	public int isInTheCornerCircle(float x, float y, int offset) {
		// With scaleRatio 1 the radius is 8 * DENSITY_MODULUS * sqrt(10), about 25.3 *
		// DENSITY_MODULUS pixels; a larger scaleRatio grows it only slowly.
		double cornerCircleRadius = 8*DENSITY_MODULUS*Math.sqrt(9+this.scaleRatio);		// 圆的半径,单位为像素
		// Converts the touch point from parent coordinates, shifted by offset, to view-local ones
		// so it can be compared with the handle positions.
		x += offset;
		x -= getLeft();
		y -= getTop();

		int width = this.getWidth();
		int height = this.getHeight();
		int cornerIndex = -1;

		// Checked first: a point inside the inner three-fifths on both axes counts as the body of
		// the window and needs no radius test. For example, local (150,100) in a 300x200 view
		// returns 8.
		if(x > width/5.0f && x < width*4.0f/5.0f && y > height/5.0f && y < height*4.0f/5.0f){// 中间区域
			return 8;
		}

		// Otherwise the view is split into thirds on each axis to pick one candidate handle. For
		// 300x200, local (20,180) has x < 100 and y > 133.3, which gives index 2, the bottom-left.
		if (x < width/3.0f) {
			if (y < height/3.0f) {			// 左上角点
				cornerIndex = 0;
			} else if (y > height*2.0f/3.0f) {		// 左下角点
				cornerIndex = 2;
			} else {		// 中左侧点
				cornerIndex = 6;
			}
		} else if (x > width*2.0f/3.0f) {
			if (y < height/3.0f) {			// 右上角点
				cornerIndex = 1;
			} else if (y > height*2.0f/3.0f) {		// 右下角点
				cornerIndex = 3;
			} else {		// 中右侧点
				cornerIndex = 7;
			}
		} else {
			if (y < height/3.0f) {			// 中上侧点
				cornerIndex = 4;
			} else if (y > height*2.0f/3.0f) {		// 中下侧点
				cornerIndex = 5;
			} else {		// 其它区域，例如中间
				cornerIndex = 0;
			}
		}
		// 具体判断收缩窗口按钮的位置是否在圆里面
		float x_ = four_corner_coordinate_positions[cornerIndex][0];
		float y_ = four_corner_coordinate_positions[cornerIndex][1];
		// The point counts as a handle hit only within the radius of the chosen handle. With a
		// radius of 25, the point (20,180) is about 28.3 from (0,200), so it returns -1.
		if(cornerCircleRadius >= Math.sqrt((float)Math.pow(x - x_, 2) + (float)Math.pow(y - y_, 2))){
			return cornerIndex;
		}
		return -1;		// 没有找到对应的点
	}

	/**
	 * Zeroes an axis of the requested offset when moving by it, scaled by scaleRatio, would put
	 * the near edge below 20 pixels or the far edge past max + 20. For example, left 30 with
	 * offsetX -6 and scaleRatio 2 gives 18, so x becomes 0 while y is checked on its own. The
	 * returned values are unscaled.
	 */
	@Override
	public int[] getoffsetXandoffsetY(int offsetX,int offsetY,int maxWidth,int maxHeight){
		int[] offxy = new int[]{
				offsetX,offsetY
		};

		if(this.getLeft() + this.scaleRatio*offsetX < 20 ||
				this.getRight()+offsetX*this.scaleRatio > maxWidth + 20)
			offxy[0] = 0;
		if(this.getTop() + this.scaleRatio*offsetY < 20 ||
				this.getBottom()+offsetY*this.scaleRatio > maxHeight + 20)
			offxy[1] = 0;
		return offxy;
	}

	/**
	 * Tests a parent-coordinate point against the view's bounds with strict comparisons, so a
	 * point on an edge returns -1; 1 means inside.
	 */
	@Override
	public int isInTheArea(float x, float y) {
		if(x > getLeft() && x < getRight() && y > getTop() && y < getBottom())
			return 1;
		return -1;
	}

	/**
	 * 判断是否能按照指定的坐标位移
	 * 及变换边框的四个角的位置
	 */
	@Override
	public boolean changgeFourCoodinatePositionEx(int point,int pointStepX,int pointStepY,
												  int leftMax,int topMax,int rightMax,int bottomMax){
		// Resizes by dragging one handle. A case accepts the drag only if its moved edges keep
		// left and top at least 20, right at most leftMax + 20, bottom at most topMax + 20, and
		// width or height at least scaleRatio * 16 pixels. Only then are the handles, the view
		// layout and the node values changed together.
		int cornerCircleRadius = this.scaleRatio * 16;		// 窗口的最小尺寸,单位为像素

		Log.e(".changeFourPositionEx", "point="+point+" stepX="+pointStepX+" stepY="+pointStepY);

		int w = this.windowNode.getWinWidth();
		int h = this.windowNode.getWinHeight();
		int sx = this.windowNode.getStartX();
		int sy = this.windowNode.getStartY();
		// Steps arrive in window units: the view moves by the scaled amount, while w, h, sx and sy
		// change by the raw step.
		int offsetpointStepX = this.scaleRatio * pointStepX;
		int offsetpointStepY = this.scaleRatio * pointStepY;

		boolean ret = true;
		switch (point) {
		case 0:
            if(this.getLeft()+offsetpointStepX >= 20
                    && this.getTop()+offsetpointStepY>=20
            && (this.getLeft()+offsetpointStepX + cornerCircleRadius <= this.getRight())
            && (this.getTop()+offsetpointStepY + cornerCircleRadius <= this.getBottom())){
                // Positions are local to the view, whose origin moves with its left and top edges,
                // so dragging the top-left handle shifts the right and bottom entries by the
                // opposite amount. Only entries 1, 2 and 3 are updated here; the midpoints and
                // centerPosition are recomputed from them after the switch.
                four_corner_coordinate_positions[1][0] -= offsetpointStepX;
                four_corner_coordinate_positions[2][1] -= offsetpointStepY;
                four_corner_coordinate_positions[3][0] -= offsetpointStepX;
                four_corner_coordinate_positions[3][1] -= offsetpointStepY;

                // layout() moves the view in its parent right away, while the local handle entries
                // above have already been shifted to the new size.
                this.layout(this.getLeft()+offsetpointStepX, this.getTop()+offsetpointStepY, this.getRight(), this.getBottom());

                // Dragging top-left by (+3,+2) window units shrinks the node by 3 and 2 and moves
                // its start by the same amounts, so the bottom-right stays fixed.
                w -= pointStepX;
                h -= pointStepY;
                sx += pointStepX;
                sy += pointStepY;

            }
            else{
                ret = false;
            }
            break;
        case 1:
            // Top-right handle: the left edge stays, so only the new right and top are
            // range-checked, and only sy moves in the node.
            if((this.getRight()+offsetpointStepX >= 20
                    && this.getTop()+offsetpointStepY >= 20
                    && this.getRight()+offsetpointStepX <= leftMax+20)
                    && (this.getRight()+offsetpointStepX >= this.getLeft()+cornerCircleRadius)
                    && (this.getTop()+offsetpointStepY + cornerCircleRadius <= this.getBottom())){

                four_corner_coordinate_positions[1][0] += offsetpointStepX;
                four_corner_coordinate_positions[2][1] -= offsetpointStepY;
                four_corner_coordinate_positions[3][0] += offsetpointStepX;
                four_corner_coordinate_positions[3][1] -= offsetpointStepY;

                this.layout(this.getLeft(), this.getTop()+offsetpointStepY,
                        this.getRight()+offsetpointStepX, this.getBottom());

                w += pointStepX;
                h -= pointStepY;
                sy += pointStepY;
            }
            else{
                ret = false;
            }
            break;
        case 2:
            // Bottom-left handle: the top stays, so the new bottom is limited by topMax + 20 in
            // place of the 20-pixel top margin.
            if(this.getLeft()+offsetpointStepX >= 20
                    && this.getBottom()+offsetpointStepY <= topMax+20
                    && this.getLeft()+offsetpointStepX+cornerCircleRadius <= this.getRight()
                    && this.getBottom()+offsetpointStepY >= this.getTop()+cornerCircleRadius){

                four_corner_coordinate_positions[1][0] -= offsetpointStepX;
                four_corner_coordinate_positions[2][1] += offsetpointStepY;
                four_corner_coordinate_positions[3][0] -= offsetpointStepX;
                four_corner_coordinate_positions[3][1] += offsetpointStepY;

                this.layout(this.getLeft()+offsetpointStepX, this.getTop(),
                        this.getRight(), this.getBottom()+offsetpointStepY);

                w -= pointStepX;
                h += pointStepY;
                sx += pointStepX;
            }
            else{
                ret = false;
            }
            break;
        case 3:
            // The bottom-right handle moves neither start coordinate. For example, scaleRatio 2
            // and step (5,0) with right at 300 needs 310 <= leftMax + 20, and then adds 5 to w.
            if(this.getRight()+offsetpointStepX >= 20
                    && this.getBottom()+offsetpointStepY <= topMax+20
                    && this.getRight()+offsetpointStepX <= leftMax+20
                    && this.getRight()+offsetpointStepX >= this.getLeft()+cornerCircleRadius
                    && this.getBottom()+offsetpointStepY >= this.getTop()+cornerCircleRadius){
                four_corner_coordinate_positions[1][0] += offsetpointStepX;
                four_corner_coordinate_positions[2][1] += offsetpointStepY;
                four_corner_coordinate_positions[3][0] += offsetpointStepX;
                four_corner_coordinate_positions[3][1] += offsetpointStepY;

                this.layout(this.getLeft(), this.getTop(),
                        this.getRight()+offsetpointStepX, this.getBottom()+offsetpointStepY);

                w += pointStepX;
                h += pointStepY;
            }
            else{
                ret = false;
            }
            break;
        case 4:
            // Edge midpoints move one edge on one axis; a zero step on that axis is rejected and
            // returns false.
            if(offsetpointStepY!=0
                    && this.getTop()+offsetpointStepY>=20
                    && this.getTop()+offsetpointStepY + cornerCircleRadius <= this.getBottom()){
                four_corner_coordinate_positions[2][1] -= offsetpointStepY;
                four_corner_coordinate_positions[3][1] -= offsetpointStepY;

                this.layout(this.getLeft(), this.getTop()+offsetpointStepY,
                        this.getRight(), this.getBottom());

                h -= pointStepY;
                sy += pointStepY;
            }
            else{
                ret = false;
            }
            break;
        case 5:
            if(offsetpointStepY!=0
                    && this.getBottom()+offsetpointStepY <= topMax+20
                    && this.getBottom()+offsetpointStepY >= this.getTop()+cornerCircleRadius){
                four_corner_coordinate_positions[2][1] += offsetpointStepY;
                four_corner_coordinate_positions[3][1] += offsetpointStepY;

                this.layout(this.getLeft(), this.getTop(),
                        this.getRight(), this.getBottom()+offsetpointStepY);

                h += pointStepY;
            }
            else{
                ret = false;
            }
            break;
        case 6:
            if(offsetpointStepX!=0
                    && this.getLeft()+offsetpointStepX >= 20
                    && this.getLeft()+offsetpointStepX+cornerCircleRadius <= this.getRight()){

                four_corner_coordinate_positions[1][0] -= offsetpointStepX;
                four_corner_coordinate_positions[3][0] -= offsetpointStepX;

                this.layout(this.getLeft()+offsetpointStepX, this.getTop(),
                        this.getRight(), this.getBottom());

                w -= pointStepX;
                sx += pointStepX;
            }
            else{
                ret = false;
            }
            break;
        case 7:
            if(offsetpointStepX!=0
                    && this.getRight()+offsetpointStepX <= leftMax+20
                    && this.getRight()+offsetpointStepX >= this.getLeft()+cornerCircleRadius){

                four_corner_coordinate_positions[1][0] += offsetpointStepX;
                four_corner_coordinate_positions[3][0] += offsetpointStepX;

                this.layout(this.getLeft(), this.getTop(),
                        this.getRight()+offsetpointStepX, this.getBottom());

                w += pointStepX;
            }
            else{
                ret = false;
            }
            break;
        default:
            // Any other index, including 8 and -1 from isInTheCornerCircle, changes nothing and
            // returns false.
            ret = false;
            break;
        }
        // Runs on every path. The bottom-right entry holds the current local width and height, so
        // passing it rebuilds the midpoints, the center and the top-left. On a rejected drag, w,
        // h, sx and sy are unchanged, so the writes below leave the node as it was.
        initPositions((int) four_corner_coordinate_positions[3][0], (int) four_corner_coordinate_positions[3][1]);
        this.windowNode.setWinWidth(w);
        this.windowNode.setWinHeight(h);
        this.windowNode.setStartX(sx);
        this.windowNode.setStartY(sy);
		return ret;
	}

    /**
     * Moves the whole view by the scaled offset with no range or overlap check. The node's start
     * is clamped at 0, while the view uses the full offset.
     */
    @Override
    public void changePosition(int horizontal_offset, int vertical_offset,
                               int topLimit, int bottomLimit) {
        int offsetX = horizontal_offset * this.scaleRatio;
        int offsetY = vertical_offset * this.scaleRatio;
        this.layout(this.getLeft() + offsetX, this.getTop() + offsetY,
                this.getRight() + offsetX, this.getBottom() + offsetY);

        int sx = this.windowNode.getStartX();
        int sy = this.windowNode.getStartY();
        sx += horizontal_offset;
        sy += vertical_offset;
        sx = Math.max(sx, 0);
        sy = Math.max(sy, 0);
        this.windowNode.setStartX(sx);
        this.windowNode.setStartY(sy);
    }

    /**
     * Same move as the variant above, but it first tests the moved rectangle, same size, against
     * the other windows in nodes. On overlap it returns false without changing anything; true
     * means the view and the node were both moved.
     */
    @Override
    public boolean changePosition(int horizontal_offset, int vertical_offset,
                                  int topLimit, int bottomLimit, LongSparseArray<Pair<BoundsChangeView, ItemNode>> nodes, int unionPanelWidth) {
        int offsetX = horizontal_offset * this.scaleRatio;
        int offsetY = vertical_offset * this.scaleRatio;
        int x = this.getLeft() + offsetX;
        int y = this.getTop() + offsetY;

        // 移动后与其它窗口重叠则撤销移动
        if(this.hasCovered(x, y, this.getWidth(), this.getHeight(), nodes, unionPanelWidth)){
            return false;
        }

        this.layout(x, y,
                this.getRight() + offsetX, this.getBottom() + offsetY);

        int sx = this.windowNode.getStartX();
        int sy = this.windowNode.getStartY();
        sx += horizontal_offset;
        sy += vertical_offset;

        // Start values never go below 0, even if the view was moved further left or up.
        sx = sx < 0 ? 0 : sx;
        sy = sy < 0 ? 0 : sy;
        this.windowNode.setStartX(sx);
        this.windowNode.setStartY(sy);

        return true;
    }

    /**
     * 检查输入的区域是否和其它窗口有重叠
     * @param x 区域左上角 x
     * @param y 区域左上角 y
     * @param width 区域宽度
     * @param height 区域高度
     * @param nodes 当前窗口控件存储的实例
     * @param unionPanelWidth x 方向的附加偏移
     * @return 有重叠返回 true
     */
    private boolean hasCovered(int x, int y, int width, int height, LongSparseArray<Pair<BoundsChangeView, ItemNode>> nodes, int unionPanelWidth) {
        // Returns true at the first overlap, and false for an empty map. The entry keyed by this
        // window's node id is skipped so a window never collides with itself, and unionPanelWidth
        // is added only to x before each test.
        for (int i = 0; i < nodes.size(); i++) {
            long id = nodes.keyAt(i);
            if (id == this.windowNode.getId()) {
                continue;
            }
            Pair<BoundsChangeView, ItemNode> p = nodes.valueAt(i);
            if (p.first.isOverlap(x + unionPanelWidth, y, width, height)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strict rectangle intersection in parent coordinates, so rectangles that only share an edge
     * do not overlap. With this view at left 100 and width 50, a rect at x 150 and width 10 fails
     * 150 > 150 and returns false; at x 149 it returns true.
     */
    @Override
    public boolean isOverlap(int x, int y, int width, int height) {
        if (width + x > this.getLeft()
            && this.getLeft() + this.getWidth() > x
            && height + y > this.getTop()
            && this.getTop() + this.getHeight() > y) {
            return true;
        }
        return false;
    }

	/**
	 * Same handle rules as the overload above, but each case first tests the rectangle the view
	 * would have after the drag against the other windows through hasCovered. On overlap the drag
	 * is refused before any range or size check runs.
	 */
	@Override
	public boolean changgeFourCoodinatePositionEx(int point, int pointStepX, int pointStepY,
			int leftMax, int topMax,
			LongSparseArray<Pair<BoundsChangeView, ItemNode>> nodes,
			int unionPanelWidth) {
		// The same scaleRatio * 16 pixel minimum as the other overload, held as a float so the
		// size comparisons run in float.
		float cornerCircleRadius = this.scaleRatio * 16;		// 窗口的最小尺寸,单位为像素

		Log.e(".changeFourPositionEx", "point="+point+" stepX="+pointStepX+" stepY="+pointStepY);

		int w = this.windowNode.getWinWidth();
		int h = this.windowNode.getWinHeight();
		int sx = this.windowNode.getStartX();
		int sy = this.windowNode.getStartY();
		int offsetpointStepX = this.scaleRatio * pointStepX;
		int offsetpointStepY = this.scaleRatio * pointStepY;

		boolean ret = true;
		switch (point) {
            // A top-left drag by a scaled (+10,+10) tests left + 10 and top + 10 with width and
            // height each 10 smaller, so the tested rectangle keeps its bottom-right corner where
            // it is.
            case 0:
                // 调整后与其它窗口有重叠则撤销调整
                // 移动后左上角 x, 移动后左上角 y, 移动后宽度, 移动后高度
                if(this.hasCovered(this.getLeft() + offsetpointStepX,
                        this.getTop() + offsetpointStepY,
                        this.getWidth() - offsetpointStepX,
                        this.getHeight() - offsetpointStepY,
                        nodes, unionPanelWidth)){
                    ret = false;
                } else if(this.getLeft() + offsetpointStepX >= 20
                        && (this.getTop() + offsetpointStepY >= 20)
                        && (this.getLeft() + offsetpointStepX + cornerCircleRadius <= this.getRight())
                        && (this.getTop() + offsetpointStepY + cornerCircleRadius <= this.getBottom())){
                    four_corner_coordinate_positions[1][0] -= offsetpointStepX;
                    four_corner_coordinate_positions[2][1] -= offsetpointStepY;
                    four_corner_coordinate_positions[3][0] -= offsetpointStepX;
                    four_corner_coordinate_positions[3][1] -= offsetpointStepY;
                    this.layout(this.getLeft() + offsetpointStepX, this.getTop() + offsetpointStepY,
                            this.getRight(), this.getBottom());
                    w -= pointStepX;
                    h -= pointStepY;
                    sx += pointStepX;
                    sy += pointStepY;
                } else {
                    ret = false;
                }
                break;
            case 1:
                // 调整后与其它窗口有重叠则撤销调整
                // 移动后左上角 x, 移动后左上角 y, 移动后宽度, 移动后高度
                if(this.hasCovered(this.getLeft(),
                        this.getTop() + offsetpointStepY,
                        this.getWidth() + offsetpointStepX,
                        this.getHeight() - offsetpointStepY,
                        nodes, unionPanelWidth)){
                    ret = false;
                } else if(this.getRight() + offsetpointStepX >= 20
                        && (this.getTop() + offsetpointStepY >= 20)
                        && (this.getRight() + offsetpointStepX <= leftMax + 20)
                        && (this.getRight() + offsetpointStepX >= this.getLeft() + cornerCircleRadius)
                        && (this.getTop() + offsetpointStepY + cornerCircleRadius <= this.getBottom())){

                    four_corner_coordinate_positions[1][0] += offsetpointStepX;
                    four_corner_coordinate_positions[2][1] -= offsetpointStepY;
                    four_corner_coordinate_positions[3][0] += offsetpointStepX;
                    four_corner_coordinate_positions[3][1] -= offsetpointStepY;
                    this.layout(this.getLeft(), this.getTop() + offsetpointStepY,
                            this.getRight() + offsetpointStepX, this.getBottom());
                    w += pointStepX;
                    h -= pointStepY;
                    sy += pointStepY;
                } else {
                    ret = false;
                }
                break;
            case 2:
                // 调整后与其它窗口有重叠则撤销调整
                // 移动后左上角 x, 移动后左上角 y, 移动后宽度, 移动后高度
                if(this.hasCovered(this.getLeft() + offsetpointStepX,
                        this.getTop(),
                        this.getWidth() - offsetpointStepX,
                        this.getHeight() + offsetpointStepY,
                        nodes, unionPanelWidth)){
                    ret = false;
                } else if(this.getLeft() + offsetpointStepX >= 20
                        && (this.getBottom() + offsetpointStepY <= topMax + 20)
                        && (this.getLeft() + offsetpointStepX + cornerCircleRadius <= this.getRight())
                        && (this.getBottom() + offsetpointStepY >= this.getTop() + cornerCircleRadius)){

                    four_corner_coordinate_positions[1][0] -= offsetpointStepX;
                    four_corner_coordinate_positions[2][1] += offsetpointStepY;
                    four_corner_coordinate_positions[3][0] -= offsetpointStepX;
                    four_corner_coordinate_positions[3][1] += offsetpointStepY;
                    this.layout(this.getLeft() + offsetpointStepX, this.getTop(),
                            this.getRight(), this.getBottom() + offsetpointStepY);
                    w -= pointStepX;
                    h += pointStepY;
                    sx += pointStepX;
                } else {
                    ret = false;
                }
                break;
            case 3:
                // 调整后与其它窗口有重叠则撤销调整
                // 移动后左上角 x, 移动后左上角 y, 移动后宽度, 移动后高度
                if(this.hasCovered(this.getLeft(),
                        this.getTop(),
                        this.getWidth() + offsetpointStepX,
                        this.getHeight() + offsetpointStepY,
                        nodes, unionPanelWidth)){
                    ret = false;
                } else if(this.getRight() + offsetpointStepX >= 20
                        && (this.getBottom() + offsetpointStepY <= topMax + 20)
                        && (this.getRight() + offsetpointStepX <= leftMax + 20)
                        && (this.getRight() + offsetpointStepX >= this.getLeft() + cornerCircleRadius)
                        && (this.getBottom() + offsetpointStepY >= this.getTop() + cornerCircleRadius)){
                    four_corner_coordinate_positions[1][0] += offsetpointStepX;
                    four_corner_coordinate_positions[2][1] += offsetpointStepY;
                    four_corner_coordinate_positions[3][0] += offsetpointStepX;
                    four_corner_coordinate_positions[3][1] += offsetpointStepY;
                    this.layout(this.getLeft(), this.getTop(),
                            this.getRight() + offsetpointStepX, this.getBottom() + offsetpointStepY);
                    w += pointStepX;
                    h += pointStepY;
                } else {
                    ret = false;
                }
                break;
            // The overlap test runs even for a zero vertical step. In that case it tests the
            // current rectangle, and a clear result still ends in false from the zero-step check.
            case 4:
                // 调整后与其它窗口有重叠则撤销调整
                // 移动后左上角 x, 移动后左上角 y, 移动后宽度, 移动后高度
                if(this.hasCovered(this.getLeft(),
                        this.getTop() + offsetpointStepY,
                        this.getWidth(),
                        this.getHeight() - offsetpointStepY,
                        nodes, unionPanelWidth)){
                    ret = false;
                } else if(offsetpointStepY != 0
                        && this.getTop() + offsetpointStepY >= 20
                        && this.getTop() + offsetpointStepY + cornerCircleRadius <= this.getBottom()){
                    four_corner_coordinate_positions[2][1] -= offsetpointStepY;
                    four_corner_coordinate_positions[3][1] -= offsetpointStepY;
                    this.layout(this.getLeft(), this.getTop() + offsetpointStepY,
                            this.getRight(), this.getBottom());
                    h -= pointStepY;
                    sy += pointStepY;
                } else{
                    ret = false;
                }
                break;
            case 5:
                // 调整后与其它窗口有重叠则撤销调整
                // 移动后左上角 x, 移动后左上角 y, 移动后宽度, 移动后高度
                if(this.hasCovered(this.getLeft(),
                        this.getTop(),
                        this.getWidth(),
                        this.getHeight() + offsetpointStepY,
                        nodes, unionPanelWidth)){
                    ret = false;
                } else if(offsetpointStepY != 0
                        && this.getBottom() + offsetpointStepY <= topMax + 20
                        && this.getBottom() + offsetpointStepY >= this.getTop() + cornerCircleRadius){
                    four_corner_coordinate_positions[2][1] += offsetpointStepY;
                    four_corner_coordinate_positions[3][1] += offsetpointStepY;
                    this.layout(this.getLeft(), this.getTop(),
                            this.getRight(), this.getBottom() + offsetpointStepY);
                    h += pointStepY;
                } else {
                    ret = false;
                }
                break;
            case 6:
                // 调整后与其它窗口有重叠则撤销调整
                // 移动后左上角 x, 移动后左上角 y, 移动后宽度, 移动后高度
                if(this.hasCovered(this.getLeft() + offsetpointStepX,
                        this.getTop(),
                        this.getWidth() - offsetpointStepX,
                        this.getHeight(),
                        nodes, unionPanelWidth)){
                    ret = false;
                } else if(offsetpointStepX != 0
                        && this.getLeft() + offsetpointStepX >= 20
                        && this.getLeft() + offsetpointStepX + cornerCircleRadius <= this.getRight()){

                    four_corner_coordinate_positions[1][0] -= offsetpointStepX;
                    four_corner_coordinate_positions[3][0] -= offsetpointStepX;
                    this.layout(this.getLeft() + offsetpointStepX, this.getTop(),
                            this.getRight(), this.getBottom());
                    w -= pointStepX;
                    sx += pointStepX;
                } else {
                    ret = false;
                }
                break;
            case 7:
                // 调整后与其它窗口有重叠则撤销调整
                // 移动后左上角 x, 移动后左上角 y, 移动后宽度, 移动后高度
                if(this.hasCovered(this.getLeft(),
                        this.getTop(),
                        this.getWidth() + offsetpointStepX,
                        this.getHeight(),
                        nodes, unionPanelWidth)){
                    ret = false;
                } else if(offsetpointStepX != 0
                        && this.getRight() + offsetpointStepX <= leftMax + 20
                        && this.getRight() + offsetpointStepX >= this.getLeft() + cornerCircleRadius){

                    four_corner_coordinate_positions[1][0] += offsetpointStepX;
                    four_corner_coordinate_positions[3][0] += offsetpointStepX;
                    this.layout(this.getLeft(), this.getTop(),
                            this.getRight() + offsetpointStepX, this.getBottom());
                    w += pointStepX;
                } else {
                    ret = false;
                }
                break;
            default:
                ret = false;
                break;
        }
        // Rebuilds the derived handles and writes the node back on every path, as in the other
        // overload.
        initPositions((int) four_corner_coordinate_positions[3][0], (int) four_corner_coordinate_positions[3][1]);
        this.windowNode.setWinWidth(w);
        this.windowNode.setWinHeight(h);
        this.windowNode.setStartX(sx);
        this.windowNode.setStartY(sy);
		return ret;
	}

	/**
	 * Each new surface gets a fresh thread and reset counters. onSurfaceCreated runs before start,
	 * so subclass setup is done before the first onRun.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		th = new MyThread();
		bSurfaceRun=true;
		refresh=3000;
		frames=0;
		currentFrameIndex=0;

		onSurfaceCreated();
		th.start();
	}
	/**
	 * Nothing to do on size or format changes.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}
	/**
	 * Clears the run flag and interrupts the thread under the view's lock, then drops the bitmaps
	 * and calls onDestroyed. It does not wait for the thread, so a current onRun pass may still be
	 * running when onDestroyed is called. A thread waiting while suspended exits at once.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		synchronized(this)   {
			bSurfaceRun=false;
			th.interrupt();             //中止线程  
		}
		bitmaps.clear();
		onDestroyed();
	}

	/**
	 * Stops the loop and clears the bitmaps like surfaceDestroyed, but does not call onDestroyed.
	 * th must already have been created by surfaceCreated.
	 */
	public void ruinSurface(){
		synchronized(this)   {
			bSurfaceRun=false;
			th.interrupt();             //中止线程  
		}
		bitmaps.clear();
	}

	/**
	 * Drawing loop that calls onRun once per pass and checks for a pause only between passes, so a
	 * suspend takes effect after the current pass ends. The suspend flag is guarded by this thread
	 * object's monitor, which wait and notify also use.
	 */
	class MyThread extends Thread {
		private boolean suspend = false;
		public synchronized void toSuspend(){
			suspend = true;
		}
		/**
		 * notify wakes the loop if it is waiting. If it is not, the cleared flag means the next
		 * check does not wait.
		 */
		public synchronized void toResume(){
			suspend = false;
			notify();
		}
		@Override
		public void run() {			
			while (bSurfaceRun) {
				
				onRun();

				synchronized(this)   {
					// An interrupt only ends a wait early. The exception is caught and, while
					// suspend is still true, the thread waits again, so only toResume() or
					// clearing bSurfaceRun lets it continue.
					while(suspend && bSurfaceRun)   {   
						try   {
							wait();   
						}
						catch   (InterruptedException   e)   {
							e.printStackTrace();
						}//调用wait()方法使线程中止  
					}   
				} 
				
			}
		}
	
	}

    /**
     * Interrupts first, so a sleep or wait inside onRun may end early, then sets the flag so the
     * loop waits once the pass is over.
     */
    public void suspend(){
        if(this.th != null){
            this.th.interrupt();
            this.th.toSuspend();
        }
    }
    /**
     * Does nothing before the first surface exists; otherwise it clears the flag and wakes the
     * loop.
     */
    public void resume(){
        if(this.th != null){
            this.th.toResume();
        }
    }

}
