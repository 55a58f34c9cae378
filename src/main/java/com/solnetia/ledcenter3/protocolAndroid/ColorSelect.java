/*
 * Carries one text segment with its selection mode and color index. The fields are public and also
 * exposed through accessors, so both routes read and write the same state.
 */
package com.solnetia.ledcenter3.protocolAndroid;

/**
 * No equals or hashCode is defined, so two instances compare by identity even when every field
 * matches.
 */
class ColorSelect {
    /**
     * 字符选择控制序列:0:表示单独一行控制 1:字符控制;缺省为0
     */
    public int selectsize;


    /**
     *显示颜色;
     */
    public int selectcolor;


    /**
     * 字符串内容
     */
    public String string;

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
}
