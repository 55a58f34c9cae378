/*
 * Pairs a character's code bytes with its dot-matrix bitmap, plus the code as an int and a
 * font-mask bit set. The code fields are set independently: nothing here derives charCodeInt from
 * charCode, so the caller must keep them in step.
 */
package com.solnetia.ledcenter3.protocol.domain;

import java.util.Objects;

public class CharMatrix {
    /**
     * Raw code bytes for the character; the getter and setter share this array reference rather
     * than copying it.
     */
    private byte[] charCode;

    /**
     * 字符点阵数据
     */
    private byte[] charMatrixData;

    public byte[] getCharCode() {
        return charCode;
    }

    public void setCharCode(byte[] charCode) {
        this.charCode = charCode;
    }

    public byte[] getCharMatrixData() {
        return charMatrixData;
    }

    public void setCharMatrixData(byte[] charMatrixData) {
        this.charMatrixData = charMatrixData;
    }

    /**
     * 字符code（2B/4B）转成int
     */
    private int charCodeInt;

    public int getCharCodeInt() {
        return charCodeInt;
    }

    public void setCharCodeInt(int charCodeInt) {
        this.charCodeInt = charCodeInt;
    }

    /**
     * 字符掩码值
     * font mask 控制单元
     * 0000：正常显示
     * 0001：闪烁
     * 0010：反白
     * 0100：加粗
     */
    private int fontMask;

    public int getFontMask() {
        return fontMask;
    }

    public void setFontMask(int fontMask) {
        this.fontMask = fontMask;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CharMatrix that = (CharMatrix) o;
        // Equality and the hash depend only on charCodeInt and fontMask, so the same code with
        // mask 1 (blink) and mask 0 (normal) counts as two entries, while the byte arrays are
        // ignored.
        return charCodeInt == that.charCodeInt &&
                fontMask == that.fontMask;
    }

    @Override
    public int hashCode() {
        return Objects.hash(charCodeInt, fontMask);
    }
}
