/*
 * Holds the layout of one text run for the display: the selection mode, a numeric font-type code,
 * the character cell width and height, the text itself and its color index. It is a plain mutable
 * bean with no validation, so any int reaches the fields unchanged. A new instance has every int
 * at zero and a null string.
 */
package com.solnetia.ledcenter3.protocol.domain;

import java.util.Objects;

public class CharInfo {
    /**
     * 字符选择控制序列:0:表示单独一行控制 1:字符控制;缺省为0
     */
    private int selectsize;

    /**
     * 字体类型 0:16*16 1:24*24 2:32*32 3:48*52 5:64*64 6:24*48 7:127*64 10:96*112 ;当字符为字段时该项无效
     */
    private int fontType;

    /**
     * 显示字符宽度 当为控件或字段时 若高亮选择字符串是控件或字段
     */
    private int charWidth;

    /**
     *显示字符高度 当为控件或字段时 若高亮选择字符串是控件或字段
     */
    private int charHeight;

    /**
     * 字符串内容;当为字段时格式前两位代表地址,后面两位为宽度
     */
    private String string;

    /**
     *显示颜色;当为字段时不显示颜色;缺省为0
     */
    private int selectcolor;

    public int getSelectcolor() {
        return selectcolor;
    }

    public void setSelectcolor(int selectcolor) {
        this.selectcolor = selectcolor;
    }

    public int getSelectsize() {
        return selectsize;
    }

    public void setSelectsize(int selectsize) {
        this.selectsize = selectsize;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public int getCharWidth() {
        return charWidth;
    }

    public void setCharWidth(int charWidth) {
        this.charWidth = charWidth;
    }

    public int getCharHeight() {
        return charHeight;
    }

    public void setCharHeight(int charHeight) {
        this.charHeight = charHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CharInfo charInfo = (CharInfo) o;
        // Equality uses only selectsize, fontType, charWidth and charHeight, so two infos that
        // differ only in string or selectcolor compare equal. The hash below uses the same four
        // fields, so such infos also collide as map or set keys.
        return selectsize == charInfo.selectsize &&
                fontType == charInfo.fontType &&
                charWidth == charInfo.charWidth &&
                charHeight == charInfo.charHeight;
    }

    @Override
    public int hashCode() {
        return Objects.hash(selectsize, fontType, charWidth, charHeight);
    }
}
