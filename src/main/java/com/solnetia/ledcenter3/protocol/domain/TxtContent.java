/*
 * Describes a multi-string text block: new-line behavior, background and transparency colors as
 * "#RRGGBB" strings, line spacing, and the ordered list of CharAtrr runs. The defaults are set
 * where the fields are declared, so a new instance has a black background, transparency off, zero
 * spacing and an empty list. No setter checks a range or a format.
 */
package com.solnetia.ledcenter3.protocol.domain;

import java.util.ArrayList;
import java.util.List;

public class TxtContent {

    /**
     * 多字符串格式时新行标志 0:表示原行一定在下一行显示 1:下一行起始不显示此行字符串  缺省为0
     */
    private int newLine = 0;

    /**
     * 背景颜色RGB值  十六进制  6个16进制数范围为 0-F 为RGB每个颜色8位   缺省为 000000
     * 颜色范围 {"#000000","#0000FF","#00FF00","#FF0000","#FFFF00","#FF00FF","#00FFFF","#FFFFFF"};  //黑,蓝,绿,红,黄,紫,青,白
     */
    private String bkColor = "#000000";

    /**
     * 透明色选择 0:关闭透明 1:打开透明 缺省为0
     */
    private int transparent = 0;

    public String getBkColor() {
        return bkColor;
    }

    public void setBkColor(String bkColor) {
        this.bkColor = bkColor;
    }

    public int getNewLine() {
        return newLine;
    }

    public void setNewLine(int newLine) {
        this.newLine = newLine;
    }

    public int getTransparent() {
        return transparent;
    }

    public void setTransparent(int transparent) {
        this.transparent = transparent;
    }

    public String getTransColor() {
        return transColor;
    }

    public void setTransColor(String transColor) {
        this.transColor = transColor;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public List<CharAtrr> getStrs() {
        return strs;
    }

    public void setStrs(List<CharAtrr> strs) {
        this.strs = strs;
    }

    /**
     * 透明色的RGB值 十六进制 6个16进制数范围为 0-F 为RGB每个颜色8位  缺省为000000
     * 颜色范围 {"#000000","#0000FF","#00FF00","#FF0000","#FFFF00","#FF00FF","#00FFFF","#FFFFFF"};  //黑,蓝,绿,红,黄,紫,青,白
     */
    private String transColor = "#000000";

    /**
     * 行间距 范围 0-9999  缺省为0
     */
    private int lineSpace = 0;

    /**
     * Starts as an empty ArrayList so callers can add runs without a null check; getStrs hands out
     * this same list, so changes made through it alter the content, and setStrs can replace it,
     * even with null.
     */
    private List<CharAtrr> strs = new ArrayList<>();
}
