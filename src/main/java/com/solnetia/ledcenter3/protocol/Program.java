package com.solnetia.ledcenter3.protocol;

import java.util.List;

/**
 * A program of program.lpl, filled by Gson from LPLFileUtil's JSON. PRGNAME is Base64.
 */
public class Program {

    private String PRGNAME;

    private List<Area> areas;

    public String getPRGNAME() {
        return PRGNAME;
    }

    public List<Area> getAreas() {
        return areas;
    }
}
