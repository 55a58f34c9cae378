/*
 * Event object describing a change to a window node. It holds a code, an int touch point, a text
 * message and the WindowNode. Constructors fill different subsets, and fields left unset stay 0 or
 * null.
 */
package com.solnetia.ledcenter3.interact.event_entity;

import com.solnetia.ledcenter3.treeview.node.WindowNode;

public class WindowMsgEvent {
    public static final int CODE_SIZE_POSITION_CHANGE = 1;
    public static final int CODE_SELECT_CHANGE = 2;

    private int code;
    /**
     * Set only through the two-int constructor or setTouchPoint; otherwise it stays 0.
     */
    private int touchPoint;
    private String msg;
    private WindowNode windowNode;

    public WindowMsgEvent(int code) {
        this.code = code;
    }
    public WindowMsgEvent(int code,int touchPoint) {
        this.code = code;
        this.touchPoint = touchPoint;
    }

    public WindowMsgEvent() {
    }

    /**
     * Leaves the code at 0, which matches neither CODE_SIZE_POSITION_CHANGE nor
     * CODE_SELECT_CHANGE.
     */
    public WindowMsgEvent(WindowNode windowNode) {
        this.windowNode = windowNode;
    }

    public WindowMsgEvent(int code, WindowNode windowNode) {
        this.code = code;
        this.windowNode = windowNode;
    }

    public int getTouchPoint() {
        return touchPoint;
    }

    public void setTouchPoint(int touchPoint) {
        this.touchPoint = touchPoint;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public WindowNode getWindowNode() {
        return windowNode;
    }

    public void setWindowNode(WindowNode windowNode) {
        this.windowNode = windowNode;
    }
}
