package com.solnetia.ledcenter3.protocol;

/**
 * One scan preset of the quick-setting XML: its title, the .bin file with its parameters, the
 * preview picture (asset name with its leading separator), the row decoding (0..2), the scan
 * filter group (0 = 1/16, 1 = 1/8, 2 = 1/4, 3 = 1/2, 4 = static, 5 = others) and whether it is a
 * basic (0) or extended (other) preset.
 */
public class ScanItem {
    String strName;
    String strBinFile;
    String strPicFile;
    int rowDecoding;
    int nScanType2;
    int nScanType;

    public String getStrName() {
        return strName;
    }

    public String getStrBinFile() {
        return strBinFile;
    }

    public int getRowDecoding() {
        return rowDecoding;
    }

    public int getGetnScanType2() {
        return nScanType2;
    }

    public int getnScanType() {
        return nScanType;
    }
}
