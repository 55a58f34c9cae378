package com.solnetia.ledcenter3.interact.event_entity;

import com.solnetia.ledcenter3.treeview.node.ScreenNode;

/**
 * Posted on EventBus when the stored screens change. Codes: 1 a screen was added (screenNode is
 * the new one), 2 a screen was edited (screenNode is the edited one), 3 program data was saved
 * (no node; receivers reload from the database).
 */
public class ScreenNodeMessageEvent {
    private int code;
    private ScreenNode screenNode;

    public ScreenNodeMessageEvent() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ScreenNode getScreenNode() {
        return screenNode;
    }

    public void setScreenNode(ScreenNode screenNode) {
        this.screenNode = screenNode;
    }
}
