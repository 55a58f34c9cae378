package com.solnetia.ledcenter3.protocol.domain;

/**
 * Attributes of one character of rich text, read from the spans that cover it. A character with
 * no size or colour span keeps the defaults: 16 px in red, the app's default text style.
 */
public class CharAtrr {

    /**
     * The character itself, one UTF-16 unit.
     */
    private String s;

    private int fontSize = 16;

    private int fontColor = 0xFFFF0000;

    private int backColor;

    /**
     * Index of the device font; 0 is the default font.
     */
    private int fontType;

    public CharAtrr() {
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }
}
