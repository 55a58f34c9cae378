package com.solnetia.ledcenter3.protocol;

import java.util.List;

/**
 * The screen of program.lpl with its size and programs, filled by Gson from LPLFileUtil's JSON.
 */
public class Screen {

    private String WIDTH;

    private String HEIGHT;

    private List<Program> programs;

    public String getWIDTH() {
        return WIDTH;
    }

    public String getHEIGHT() {
        return HEIGHT;
    }

    public List<Program> getPrograms() {
        return programs;
    }
}
