package com.solnetia.ledcenter3.protocol;

public class ProtocolConstant {

    /**
     * Name of the model's quick-setting XML under the asset prefix "config/QuickSetting", with its
     * leading separator. Models whose scan area holds only 256 bytes (see
     * ControlGetProtocol.getMaxDataLen) get the list without the long-scan presets.
     */
    public static String getQuickSetXmlName(String model) {
        if (ControlGetProtocol.getMaxDataLen(ControlGetProtocol.AREA_SCAN, model)
                == ControlGetProtocol.LEN_SCAN_CP2030) {
            return "/scan_short.xml";
        }
        return "/scan_full.xml";
    }
}
