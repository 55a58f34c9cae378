package com.solnetia.ledcenter3.protocolAndroid;

import java.util.List;

/**
 * A program of the SDK (ProgramCreator): the screen it is made for and its windows.
 */
class ProgramNode {

    private int screenWidth;
    private int screenHeight;
    /**
     * 彩色:7 OR 119, 单色:1, 红绿:3 (see ProtocolConstant.COLOR_TYPE_*)
     */
    private int colorType;

    /**
     * 节目背景图; a ".gif" path adds a background picture slot to the program file.
     */
    private String backgroundPicPath;

    /**
     * 布局模式, also the scale mode of the background picture.
     */
    private short layoutModel = 2;

    /**
     * 播放次数:0:永久循环 其他:具体次数
     */
    private int recycleCount = 1;

    /**
     * 播放单一窗口总播放时长
     */
    private int playDuration = 0;

    private List<WindowNode> windowNodes;

    public ProgramNode() {
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public String getBackgroundPicPath() {
        return backgroundPicPath;
    }

    public short getLayoutModel() {
        return layoutModel;
    }

    public int getRecycleCount() {
        return recycleCount;
    }

    public int getPlayDuration() {
        return playDuration;
    }

    public void setWindowNodes(List<WindowNode> windowNodes) {
        this.windowNodes = windowNodes;
    }
}
