/*
 * Mutable holder pairing a program number with its content string. The no-argument constructor
 * leaves the number at zero and the content null, and the setters can fill either in later.
 */
package com.solnetia.ledcenter3.protocolAndroid;

public class PlayingProgram {

    /**
     * 当前播放的节目号
     */
    private int programNo;


    /**
     * 当前播放的节目名
     */
    private String programContent;

    public PlayingProgram(){

    }

    public PlayingProgram(int programNo, String programContent) {
        this.programNo = programNo;
        this.programContent = programContent;
    }

    public int getProgramNo() {
        return programNo;
    }

    public void setProgramNo(int programNo) {
        this.programNo = programNo;
    }

    public String getProgramContent() {
        return programContent;
    }

    public void setProgramContent(String programContent) {
        this.programContent = programContent;
    }
}
