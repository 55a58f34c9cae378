/*
 * Small stand-in replacement for the org.rtf RTF-to-HTML library (a Java port of rtf-html),
 * which no registry here serves. Written from its caller (interact.ProgramListMultiActivity):
 * thrown when a text is not RTF or cannot be parsed.
 */
package org.rtf;

public class RtfParseException extends Exception {

    public RtfParseException(String message) {
        super(message);
    }

    public RtfParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
