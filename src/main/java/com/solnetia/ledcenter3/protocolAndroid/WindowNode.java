package com.solnetia.ledcenter3.protocolAndroid;

import java.util.List;

/**
 * A window of an SDK program (ProgramCreator.addWindow): its place on the screen, its play
 * attributes and its items.
 */
class WindowNode {

    private int startX;
    private int startY;
    private int winWidth;
    private int winHeight;

    /**
     * 边框类型
     */
    private short borderType;
    /**
     * 播放方向
     */
    private short playOrientation;
    /**
     * 播放速度
     */
    private short playSpeed;
    /**
     * 窗口颜色: 1, 2 and 3 add 8, 4 and 12 to the play mode byte.
     */
    private short winColor;

    private List<ItemNode> itemNodes;

    public WindowNode(int startX, int startY, int winWidth, int winHeight) {
        this.startX = startX;
        this.startY = startY;
        this.winWidth = winWidth;
        this.winHeight = winHeight;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getWinWidth() {
        return winWidth;
    }

    public int getWinHeight() {
        return winHeight;
    }

    public short getBorderType() {
        return borderType;
    }

    public short getPlayOrientation() {
        return playOrientation;
    }

    public short getPlaySpeed() {
        return playSpeed;
    }

    public short getWinColor() {
        return winColor;
    }

    public List<ItemNode> getItemNodes() {
        return itemNodes;
    }

    public void setItemNodes(List<ItemNode> itemNodes) {
        this.itemNodes = itemNodes;
    }
}
