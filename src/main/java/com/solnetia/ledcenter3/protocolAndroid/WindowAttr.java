package com.solnetia.ledcenter3.protocolAndroid;

/**
 * One window of a template program (ExtSendUtil.sendTemplateProgram): its place on the screen
 * and the item it shows (TextItem, ImageItem or TempHumiItem).
 */
public class WindowAttr {

    private int startX;
    private int startY;
    private int winWidth;
    private int winHeight;
    private WindowItem windowItem;

    /**
     * @param startX     窗口起始位置x坐标
     * @param startY     窗口起始位置y坐标
     * @param winWidth   窗口宽
     * @param winHeight  窗口高
     * @param windowItem 窗口内容
     */
    public WindowAttr(int startX, int startY, int winWidth, int winHeight, WindowItem windowItem) {
        this.startX = startX;
        this.startY = startY;
        this.winWidth = winWidth;
        this.winHeight = winHeight;
        this.windowItem = windowItem;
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

    public WindowItem getWindowItem() {
        return windowItem;
    }
}
