/*
 * A horizontal container that lays its children side by side and lets a drag scroll them within
 * bounds taken from the children's outer edges at layout. A drag is taken from the children once
 * it passes a small fixed threshold and is then handled in onTouchEvent. Each scroll change is
 * mirrored onto an optional second view, scaled by the ratio of the two views' scrollable ranges
 * and snapped to its ends at either limit.
 */
package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollSlider extends ViewGroup {

    /**
     * X轴方向上手指按下时的坐标
     */
    private float mXDown;

    /**
     * X轴方向上手指移动时的坐标
     */
    private float mXMove;

    /**
     * X轴方向上手指上一次移动时的坐标
     */
    private float mXLastMove;

    private Scroller mScroller;

    private int mTouchSlop;

    /**
     * Second view moved in step with this one from onScrollChanged; null means nothing is
     * mirrored.
     */
    private View viewToScroll;

    /**
     * Left edge of the first child and right edge of the last, refreshed only when layout changes.
     */
    private int leftBorder;

    private int rightBorder;

    public ScrollSlider(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        //固定的滑动阈值
        mTouchSlop = 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 为ScrollSlider布局中的每一个子控件测量大小
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                // Each child is placed at i times its own measured width, so the row lines up when
                // widths are equal: three children 100 wide sit at 0-100, 100-200 and 200-300,
                // giving rightBorder 300.
                childView.layout(i * childView.getMeasuredWidth(), 0,
                        (i + 1) * childView.getMeasuredWidth(),
                        childView.getMeasuredHeight());
            }
            // 初始化左右边界值
            leftBorder = getChildAt(0).getLeft();
            // Requires at least one child, as the first and last children are read directly.
            rightBorder = getChildAt(getChildCount() - 1).getRight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mXDown = event.getRawX();
                mXLastMove = mXDown;
                break;
            case MotionEvent.ACTION_MOVE:
                mXMove = event.getRawX();
                float diff = Math.abs(mXMove - mXDown);
                mXLastMove = mXMove;
                // 当手指拖动值大于TouchSlop值时，认为应该进行滚动，拦截子控件的事件
                if (diff > mTouchSlop) {
                    intercepted = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Once the finger has moved more than 4 px horizontally from the down point, later events
        // go to onTouchEvent; mXLastMove is already updated so scrolling starts from the current
        // point.
        return intercepted || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mXMove = event.getRawX();
                // Positive when the finger moves left; e.g. last 200 and now 190 gives 10, which
                // scrollBy adds to the scroll offset.
                int scrolledX = (int) (mXLastMove - mXMove);
                if (getScrollX() > leftBorder) {
                    return true;
                } else if (getScrollX() + scrolledX > leftBorder) {
                    scrollTo(leftBorder, 0);
                    return true;
                } else if (Math.abs(getScrollX() + scrolledX) > Math.abs(rightBorder - getWidth())) {
                    scrollTo(rightBorder - getWidth(), 0);
                    return true;
                }else if(rightBorder - getScrollX() > getWidth()){
                    return true;
                }
                // Reached only when none of the bound checks above returned; mXLastMove advances
                // only here, so a move ended by an early return is measured from the older point
                // next time.
                scrollBy(scrolledX, 0);
                mXLastMove = mXMove;
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }

    public View getViewToScroll() {
        return viewToScroll;
    }

    public void setViewToScroll(View viewToScroll) {
        this.viewToScroll = viewToScroll;
    }

    /**
     * Puts the right edge of the content at the right edge of this view, e.g. rightBorder 300 and
     * width 100 scroll to 200.
     */
    public void scrollToEnd(){
        scrollTo(rightBorder - getWidth(), 0);
    }

    /**
     * Scrolls to rightBorder minus half the width, e.g. 300 and 100 give 250.
     */
    public void scrollToMiddle(){
        scrollTo(rightBorder - getWidth()/2, 0);
    }

    @Override
    public void computeScroll() {
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (viewToScroll != null) {
            //按预览图与当前控件的最大滑动距离之比，换算预览图的滑动量
            float expScroll = (float)(viewToScroll.getWidth() - getWidth())/(getWidth()-rightBorder)*(oldl - l);
            // Steps smaller than one pixel become plus or minus one, so slow drags still move the
            // preview.
            int xOffset = Math.abs(expScroll)<1 ? expScroll>0?1:-1 : (int)(expScroll);

            // At either limit the preview is set to its exact end, so truncated per-step offsets
            // do not leave it short of its edges.
            if (l == 0) {
                viewToScroll.scrollTo(0, 0);
            } else if(l == rightBorder - getWidth()){
                viewToScroll.scrollTo(viewToScroll.getWidth()-getWidth(), 0);
            }else {
                viewToScroll.scrollBy(xOffset, 0);
                Log.e("onScrollChanged", "preview getScrollX after =" + viewToScroll.getScrollX());
            }
        }

    }
}
