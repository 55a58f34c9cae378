package com.solnetia.ledcenter3.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout and colour settings of a text item, with one LmTextContentParams entry per UTF-16
 * character of its text.
 */
public class LmTextContent {

    private int bkColor;

    private int lineHeight;

    private int lineSpace;

    /**
     * 0 opaque background, 1 transparent background, 2 transparent through the text mask.
     */
    private int transparent;

    private int y_offset;

    /**
     * 1 when the text is filled from the colourful picture.
     */
    private short colorfulTxt;

    private String colorfulTxtBg;

    /**
     * 1 when the text is filled from the colour-font source.
     */
    private short colorFont;

    /**
     * Colour-font source: an asset path starting with "pics", a file path, or "random".
     */
    private String colorFontScr;

    /**
     * Horizontal alignment, as Gravity bits or as the item's 0/1/2 code, whichever the converter
     * stored.
     */
    private int hAlign;

    private int vAlign;

    private List<LmTextContentParams> lmTextContentParamsList = new ArrayList<>();

    public int getBkColor() {
        return bkColor;
    }

    public void setBkColor(int bkColor) {
        this.bkColor = bkColor;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public int getTransparent() {
        return transparent;
    }

    public void setTransparent(int transparent) {
        this.transparent = transparent;
    }

    public void setY_offset(int y_offset) {
        this.y_offset = y_offset;
    }

    public short getColorfulTxt() {
        return colorfulTxt;
    }

    public void setColorfulTxt(short colorfulTxt) {
        this.colorfulTxt = colorfulTxt;
    }

    public void setColorfulTxtBg(String colorfulTxtBg) {
        this.colorfulTxtBg = colorfulTxtBg;
    }

    public short getColorFont() {
        return colorFont;
    }

    public void setColorFont(short colorFont) {
        this.colorFont = colorFont;
    }

    public String getColorFontScr() {
        return colorFontScr;
    }

    public void setColorFontScr(String colorFontScr) {
        this.colorFontScr = colorFontScr;
    }

    public int gethAlign() {
        return hAlign;
    }

    public void sethAlign(int hAlign) {
        this.hAlign = hAlign;
    }

    public int getvAlign() {
        return vAlign;
    }

    public void setvAlign(int vAlign) {
        this.vAlign = vAlign;
    }

    public List<LmTextContentParams> getLmTextContentParamsList() {
        return lmTextContentParamsList;
    }

    public void setLmTextContentParamsList(List<LmTextContentParams> lmTextContentParamsList) {
        this.lmTextContentParamsList = lmTextContentParamsList;
    }
}
