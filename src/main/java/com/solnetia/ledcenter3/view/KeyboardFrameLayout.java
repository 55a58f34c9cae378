package com.solnetia.ledcenter3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports the soft keyboard opening and closing, with the keyboard height, to
 * its KeyboardLayoutListener. The detection is that of KeyboardOnGlobalChangeListener, run on
 * every global layout while the view is attached. The first global layout also calls
 * viewLocated(), once per instance.
 */
public class KeyboardFrameLayout extends FrameLayout {
    private KeyboardLayoutListener keyboardListener;
    private boolean located = false;

    private final KeyboardOnGlobalChangeListener keyboardWatcher = new KeyboardOnGlobalChangeListener(this) {
        @Override
        public void onGlobalLayout() {
            if (!located) {
                located = true;
                viewLocated();
            }
            super.onGlobalLayout();
        }

        @Override
        void onKeyboardStateChanged(boolean show, int keyboardHeight) {
            if (keyboardListener != null) {
                keyboardListener.onKeyboardStateChanged(show, keyboardHeight);
            }
        }
    };

    public KeyboardFrameLayout(Context context) {
        super(context);
    }

    public KeyboardFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        keyboardListener = listener;
    }

    /**
     * Hook for subclasses, called once after the view has first been laid out.
     */
    void viewLocated() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        super.onDetachedFromWindow();
    }

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }
}
