/*
 * Reads scan presets from a quick-setting XML stream into a list kept by the instance. loadXmlFile
 * steps through the pull-parser events and, for each Item start tag, copies its attributes into a
 * new ScanItem and appends it. getList then hands out that same list. Number attributes pass
 * through toInt, and any parse failure reaches the caller as an IOException.
 */
package com.solnetia.ledcenter3.protocol;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a model's quick-setting XML (assets config/QuickSetting/*.xml) into scan presets. Each
 * {@code <Item>} element is one preset:
 * <pre>
 * &lt;Item name="title" bin="preset.bin" pic="/preview.png" rowDecoding="0" scanType2="0" scanType="0"/&gt;
 * </pre>
 * The bin name may carry a backslash-separated path; pic keeps its leading "/". Missing numbers
 * are 0.
 */
public class QuicklySetCfg {
    private final List<ScanItem> list = new ArrayList<>();

    public QuicklySetCfg() {
    }

    /**
     * Each call appends to the presets of earlier calls, and the stream is closed on every exit.
     */
    public void loadXmlFile(InputStream inputStream) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser work out the encoding from the stream.
            parser.setInput(inputStream, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "Item".equals(parser.getName())) {
                    ScanItem item = new ScanItem();
                    item.strName = parser.getAttributeValue(null, "name");
                    item.strBinFile = parser.getAttributeValue(null, "bin");
                    item.strPicFile = parser.getAttributeValue(null, "pic");
                    item.rowDecoding = toInt(parser.getAttributeValue(null, "rowDecoding"));
                    item.nScanType2 = toInt(parser.getAttributeValue(null, "scanType2"));
                    item.nScanType = toInt(parser.getAttributeValue(null, "scanType"));
                    // Items appended before a later parse error stay in the list.
                    list.add(item);
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        } finally {
            inputStream.close();
        }
    }

    private static int toInt(String value) throws XmlPullParserException {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            // Whitespace is trimmed, so " 2 " gives 2. A value such as "x" fails here, and
            // loadXmlFile rethrows that failure as an IOException.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("not a number: " + value);
        }
    }

    public List<ScanItem> getList() {
        // This is the list itself, not a copy, so changes the caller makes show up here.
        return list;
    }
}
