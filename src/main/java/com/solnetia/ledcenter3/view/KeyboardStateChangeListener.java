package com.solnetia.ledcenter3.view;

/**
 * Told by {@link KeyboardOnGlobalChangeListener} when the soft keyboard opens or closes.
 */
public interface KeyboardStateChangeListener {
    void onKeyboardStateChanged(boolean isKeyboardShow);
}
