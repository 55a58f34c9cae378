package com.solnetia.ledcenter3.utils;

/**
 * A text item as the frame renderer sees it: its display effect and timing, plus the content.
 */
public class LmText {

    /**
     * Display effect (the item's show pattern); 0x0C to 0x0F are the single-line scrolling ones.
     */
    private short effect;

    private int speed;

    /**
     * Stay time, also used as the frame delay of generated GIFs.
     */
    private int stay;

    /**
     * Content pattern of the item; 1 aligns horizontally only.
     */
    private short mode;

    /**
     * 1 renders with gray levels (bitmap filtering).
     */
    private int hasGray;

    private LmTextContent lmTextContent;

    public short getEffect() {
        return effect;
    }

    public void setEffect(short effect) {
        this.effect = effect;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getStay() {
        return stay;
    }

    public void setStay(int stay) {
        this.stay = stay;
    }

    public short getMode() {
        return mode;
    }

    public void setMode(short mode) {
        this.mode = mode;
    }

    public int getHasGray() {
        return hasGray;
    }

    public void setHasGray(int hasGray) {
        this.hasGray = hasGray;
    }

    public LmTextContent getLmTextContent() {
        return lmTextContent;
    }

    public void setLmTextContent(LmTextContent lmTextContent) {
        this.lmTextContent = lmTextContent;
    }
}
