/*
 * Event object naming what changed on an item node: an int code, an optional payload in msg, and
 * the affected ItemNode. Each constructor fills a different subset of these, leaving the rest at 0
 * or null, so a receiver should branch on the code before reading or casting msg.
 */
package com.solnetia.ledcenter3.interact.event_entity;

import com.solnetia.ledcenter3.treeview.node.ItemNode;

public class ItemNodeMsgEvent {
    public static final int CODE_TRANSPARENT_CHANGE = 1;
    /**
     * 触发该事件的EditTextView焦点变化时
     */
    public static final int CODE_CHANGE_ATTR = 4;
    public static final int CODE_CHANGE_SHOWMODE = 5;
    public static final int CODE_BOLD = 6;
    public static final int CODE_ITALIC = 7;
    public static final int CODE_UNDERLINE = 8;
    public static final int CODE_FONT_IMAGE = 9;
    /**
     * The codes are not contiguous: 0x11 to 0x14 are 17 to 20, and 21 and 22 follow them.
     */
    public static final int CODE_FONTSIZE = 0x11;
    public static final int CODE_FOREGROUNDCOLOR = 0x12;
    public static final int CODE_BACKGROUNDCOLOR = 0x13;
    public static final int CODE_TYPEFACE = 0x14;
    public static final int CODE_SIZE_DECREASE_INCREASE = 21;
    public static final int CODE_IMAGE_CHANGE = 22;
    /**
     * Equals 4096, a single bit well above every other code.
     */
    public static final int CODE_CHANGE_WITH_NO_MSG = 1 << 12;

    private int code;
    /**
     * Typed as Object, so its real type depends on the code and the receiver must cast it to
     * match.
     */
    private Object msg;
    private ItemNode itemNode;

    public ItemNodeMsgEvent(int code) {
        this.code = code;
    }

    public ItemNodeMsgEvent(int code, Object msg, ItemNode itemNode) {
        this.code = code;
        this.msg = msg;
        this.itemNode = itemNode;
    }

    public ItemNodeMsgEvent() {
    }

    public ItemNodeMsgEvent(int code, Object msg) {
        this.code = code;
        this.msg = msg;
    }

    public ItemNodeMsgEvent(int code, ItemNode itemNode) {
        this.code = code;
        this.itemNode = itemNode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public ItemNode getItemNode() {
        return itemNode;
    }

    public void setItemNode(ItemNode itemNode) {
        this.itemNode = itemNode;
    }
}
