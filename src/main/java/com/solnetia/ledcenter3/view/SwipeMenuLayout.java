package com.solnetia.ledcenter3.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row that hides a menu to the right of its content. The first child is the content and fills
 * the row; every further child is a menu item, placed in order to the right of it at the row's
 * height. Dragging left reveals the menu (unless setUnMoved(true)); on release the row opens when
 * more than half of the menu shows, and closes otherwise. A tap on the content of an open row
 * closes it. The OnExpandListener hears each change between open and closed.
 */
public class SwipeMenuLayout extends ViewGroup {
    private static final int ANIM_DURATION = 200;

    private final int touchSlop;
    private boolean unMoved = false;
    private boolean isExpand = false;
    private boolean dragging = false;
    private float downX;
    private float downY;
    private float lastX;
    private int menuWidth;
    private ValueAnimator animator;
    private OnExpandListener onExpandListener;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * true stops the row from following the finger; smoothExpand still works.
     */
    public void setUnMoved(boolean unMoved) {
        this.unMoved = unMoved;
    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.onExpandListener = onExpandListener;
    }

    /**
     * Slides the menu fully into view.
     */
    public void smoothExpand() {
        smoothScrollTo(menuWidth);
        setExpand(true);
    }

    /**
     * Slides the menu out of view again.
     */
    public void smoothClose() {
        smoothScrollTo(0);
        setExpand(false);
    }

    private void setExpand(boolean expand) {
        if (expand != isExpand) {
            isExpand = expand;
            if (onExpandListener != null) {
                onExpandListener.onExpand(expand);
            }
        }
    }

    private void smoothScrollTo(int x) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = content.getMeasuredWidth();
            }
        }
        height = resolveSize(height, heightMeasureSpec);
        menuWidth = 0;
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            int widthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, menuHeightSpec);
            menuWidth += child.getMeasuredWidth();
        }
        if (content != null && content.getMeasuredHeight() != height) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), menuHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int width = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(left, 0, left + width, height);
            left += width;
        }
        // Keeps the open state across a relayout, for example after the menu width changed,
        // unless the finger or an animation is moving the row.
        if (!dragging && (animator == null || !animator.isRunning())) {
            scrollTo(isExpand ? menuWidth : 0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (animator != null && animator.isRunning()) {
                    animator.end();
                }
                // A touch on the content of an open row closes it instead of reaching the content.
                return isExpand && downX < getWidth() - menuWidth;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfHorizontal(ev)) {
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        if (unMoved || menuWidth == 0) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startDragIfHorizontal(ev)) {
                    return true;
                }
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getScrollX() > menuWidth / 2) {
                        smoothExpand();
                    } else {
                        smoothClose();
                    }
                } else if (isExpand) {
                    smoothClose();
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnExpandListener {
        void onExpand(boolean isExpand);
    }
}
