package com.solnetia.ledcenter3.interact.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for callers that only react to the finished change: beforeTextChanged and
 * onTextChanged do nothing, afterTextChanged is left to the subclass.
 */
public abstract class ChangedTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public abstract void afterTextChanged(Editable s);
}
