package com.solnetia.ledcenter3.utils;

/**
 * The style of one character of a text item. A character with no size or colour span keeps the
 * defaults: 16 px in red, the app's default text style.
 */
public class LmTextContentParams {

    /**
     * The character, one UTF-16 unit ("\n" for a line break).
     */
    public String strings;

    /**
     * Size in LED pixels.
     */
    public int fontSize = 16;

    public int forecolor = 0xFFFF0000;

    private int backcolor;

    private int bold;

    private int italic;

    private int underline;

    /**
     * Font family: a font resource name, a numeric device font index, "default", or null.
     */
    private String fontName;

    public String getStrings() {
        return strings;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getForecolor() {
        return forecolor;
    }

    public int getBackcolor() {
        return backcolor;
    }

    public void setBackcolor(int backcolor) {
        this.backcolor = backcolor;
    }

    public int getBold() {
        return bold;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public int getItalic() {
        return italic;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
}
