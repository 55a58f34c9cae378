package com.solnetia.ledcenter3.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window's visible frame on every global layout and reports when the soft keyboard
 * opens or closes. Only changes are reported, so the first report is an opening keyboard.
 * KeyboardFrameLayout uses the same detection.
 */
public class KeyboardOnGlobalChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * A gap below the visible frame counts as a keyboard only when it is larger than this share
     * of the root height; smaller gaps are a navigation bar.
     */
    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    private final View root;
    private KeyboardStateChangeListener mListener;
    private boolean keyboardShow;

    public KeyboardOnGlobalChangeListener(View root) {
        this.root = root;
    }

    /**
     * Returns this, so the call can be passed straight to addOnGlobalLayoutListener.
     */
    public KeyboardOnGlobalChangeListener setmListener(KeyboardStateChangeListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        int height = getKeyboardHeight(root);
        boolean show = height > 0;
        if (show != keyboardShow) {
            keyboardShow = show;
            onKeyboardStateChanged(show, height);
        }
    }

    /**
     * Called on each change; KeyboardFrameLayout overrides it to pass the height on as well.
     */
    void onKeyboardStateChanged(boolean show, int keyboardHeight) {
        if (mListener != null) {
            mListener.onKeyboardStateChanged(show);
        }
    }

    /**
     * Height in pixels of the part of the window hidden below the visible frame, or 0 when that
     * part is too small to be a keyboard or the frame is not known yet (empty rect).
     */
    static int getKeyboardHeight(View view) {
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int rootHeight = view.getRootView().getHeight();
        if (visible.height() <= 0 || rootHeight <= 0) {
            return 0;
        }
        int covered = rootHeight - visible.bottom;
        return covered > rootHeight * KEYBOARD_MIN_RATIO ? covered : 0;
    }
}
