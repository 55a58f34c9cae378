package com.solnetia.ledcenter3.view;

import com.solnetia.ledcenter3.interact.listener.ChangedTextWatcher;

/**
 * The same watcher as {@link ChangedTextWatcher} under the name the text editors use: only
 * afterTextChanged is left to the subclass.
 */
public abstract class TextWatcherWrap extends ChangedTextWatcher {
}
