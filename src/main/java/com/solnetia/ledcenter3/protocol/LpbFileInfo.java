package com.solnetia.ledcenter3.protocol;

/**
 * One .lpb program file in the card's file list (cmd 0x28): an 8-character name, a 3-character
 * suffix and the length in bytes.
 */
public class LpbFileInfo {
    private String fileName;
    private String suffix;
    private int fileLength;

    public LpbFileInfo() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }
}
