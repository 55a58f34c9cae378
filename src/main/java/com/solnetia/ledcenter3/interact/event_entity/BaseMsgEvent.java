package com.solnetia.ledcenter3.interact.event_entity;

/**
 * Broadcast on EventBus to the open item editors (subclasses of BaseFragment). Code 1 asks them
 * to switch transparency on, which follows a change of the program background.
 */
public class BaseMsgEvent {
    private int code;

    public BaseMsgEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
