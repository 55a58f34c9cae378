package com.solnetia.ledcenter3.interact.event_entity;

/**
 * Tells the editing activity that a program setting changed. It is handed to
 * OnFragmentInteractionListener, not posted on EventBus. Codes: 1 program name, 2 background
 * picture, 3 layout (scale) mode.
 */
public class ProgramMsgEvent {
    private int code;

    public ProgramMsgEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
