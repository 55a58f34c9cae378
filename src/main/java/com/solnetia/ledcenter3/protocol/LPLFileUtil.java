package com.solnetia.ledcenter3.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

/**
 * Reads the card's program.lpl into JSON for Gson's Screen / Program / Area / Actor.
 * <p>
 * The file is GBK text made of items separated by "@!" (adjacent tags such as
 * "[/ACTOR][ACTOR]" need none). An item "[NAME]" opens a section, "[/NAME]" closes it, and
 * "KEY=value" (split at the first '=', the value verbatim) belongs to the innermost open section:
 * <pre>
 * [SCREEN]@!WIDTH=320@!HEIGHT=64@!
 * [PROGRAM]@!PRGNAME=base64@!
 * [AREA]@!AREANAME=..@!LEFT=0@!..@![/AREA]@!        (Area.toString)
 * [ACTOR]@!ACTTYPE=6@!..@![/ACTOR]                   (Actor.toString)
 * @![/PROGRAM]@![/SCREEN]
 * </pre>
 * An area is closed before its actors, so each actor belongs to the last area of its program.
 * Keys become JSON names unchanged; line breaks and NUL padding around items are ignored.
 */
public class LPLFileUtil {

    // "@!", or nothing between a closing "]" and an opening "[", since Actor.toString does not end
    // in "@!".
    private static final String SEPARATOR = "@!|(?<=\\])(?=\\[)";

    public static String readLPL(byte[] lplBytes) throws UnsupportedEncodingException {
        String text = new String(lplBytes, "GBK");
        JsonObject screen = new JsonObject();
        JsonArray programs = new JsonArray();
        screen.add("programs", programs);

        JsonObject program = null;
        JsonObject area = null;
        JsonObject actor = null;
        boolean programOpen = false;
        boolean areaOpen = false;

        for (String item : text.split(SEPARATOR)) {
            item = item.replaceAll("^[\\r\\n\\u0000]+|[\\r\\n\\u0000]+$", "");
            if (item.isEmpty()) {
                continue;
            }
            if (item.startsWith("[/") && item.endsWith("]")) {
                String name = item.substring(2, item.length() - 1);
                if ("ACTOR".equals(name)) {
                    actor = null;
                } else if ("AREA".equals(name)) {
                    areaOpen = false;
                } else if ("PROGRAM".equals(name)) {
                    programOpen = false;
                    area = null;
                }
            } else if (item.startsWith("[") && item.endsWith("]")) {
                String name = item.substring(1, item.length() - 1);
                if ("PROGRAM".equals(name)) {
                    program = newProgram(programs);
                    programOpen = true;
                    area = null;
                } else if ("AREA".equals(name)) {
                    if (program == null) {
                        program = newProgram(programs);
                    }
                    area = new JsonObject();
                    area.add("actors", new JsonArray());
                    program.getAsJsonArray("areas").add(area);
                    areaOpen = true;
                } else if ("ACTOR".equals(name) && area != null) {
                    actor = new JsonObject();
                    area.getAsJsonArray("actors").add(actor);
                }
            } else {
                int pos = item.indexOf('=');
                if (pos <= 0) {
                    continue;
                }
                String key = item.substring(0, pos);
                String value = item.substring(pos + 1);
                JsonObject target;
                if (actor != null) {
                    target = actor;
                } else if (areaOpen) {
                    target = area;
                } else if (programOpen) {
                    target = program;
                } else {
                    target = screen;
                }
                target.addProperty(key, value);
            }
        }
        return screen.toString();
    }

    private static JsonObject newProgram(JsonArray programs) {
        JsonObject program = new JsonObject();
        program.add("areas", new JsonArray());
        programs.add(program);
        return program;
    }
}
