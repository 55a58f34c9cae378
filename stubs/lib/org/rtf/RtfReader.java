/*
 * Small stand-in replacement for the org.rtf RTF-to-HTML library (a Java port of rtf-html),
 * which no registry here serves. Written from its caller (interact.ProgramListMultiActivity):
 * parses RTF text with the JDK's javax.swing.text.rtf.RTFEditorKit into a styled document,
 * which RtfHtml turns into HTML.
 */
package org.rtf;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class RtfReader {

    /**
     * The parsed text with its character attributes; set by parse.
     */
    public StyledDocument root;

    /**
     * Parses an RTF text ("{\rtf1 ..."). Unicode (\\uN) and code page (\\'hh with \\ansicpgN)
     * characters are decoded; a missing final close-brace is tolerated.
     *
     * @throws RtfParseException when the text is not RTF or has a close-brace too many
     */
    public void parse(String rtf) throws RtfParseException {
        if (rtf == null || !rtf.trim().startsWith("{\\rtf")) {
            throw new RtfParseException("not an RTF text");
        }
        DefaultStyledDocument document = new DefaultStyledDocument();
        try {
            new RTFEditorKit().read(new StringReader(rtf), document, 0);
        } catch (IOException e) {
            throw new RtfParseException(e.getMessage(), e);
        } catch (BadLocationException e) {
            throw new RtfParseException(e.getMessage(), e);
        }
        root = document;
    }
}
