package com.solnetia.ledcenter3.protocol;

/**
 * The card's seven quick-setting parameter areas (scan, gamma R/G/B, output map, weight, scan
 * board) with their valid lengths and header values. NetWorkSendProtocol reads them from flash and
 * FPGA into this object and writes them back from it; AlertQuicklySet fills them from a preset.
 */
public class LmCardParams {
    private int[] by_scans = new int[ControlGetProtocol.LEN_SCAN];
    private int[] by_gammaR = new int[ControlGetProtocol.LEN_GAMMAR];
    private int[] by_gammaG = new int[ControlGetProtocol.LEN_GAMMAG];
    private int[] by_gammaB = new int[ControlGetProtocol.LEN_GAMMAB];
    private int[] by_opMapTbl = new int[ControlGetProtocol.LEN_OPMAPTBL];
    private int[] by_weight = new int[ControlGetProtocol.LEN_WEIGHT];
    private int[] by_scanBoard = new int[ControlGetProtocol.LEN_SCANBOARD];

    //有效数据长度
    private long nValidLenOfscan;
    private long nValideLenOfGammaR;
    private long nValideLenOfGammaG;
    private long nValideLenOfGammaB;
    private long nValidLenOfOpMapTbl;
    private long nValidLenOfWeight;
    // Nothing sets the scan-board length, so the whole buffer is written (capped to the model's
    // maximum by the save code).
    private long nValideLenOfScanBoard = ControlGetProtocol.LEN_SCANBOARD;

    //区域头信息
    private byte M_byGammaR;
    private byte M_byGammaG;
    private byte M_byGammaB;
    private byte M_byBrightGammaR;
    private byte M_byBrightGammaG;
    private byte M_byBrightGammaB;
    private byte M_byScanBoardNum;
    private int M_nRefreshFrequenc;
    private byte bySacnScrNum;

    public LmCardParams() {
    }

    /**
     * Buffer of an area: 0 scan, 1..3 gamma R/G/B, 4 output map, 5 weight, 6 scan board; null for
     * any other index.
     */
    public int[] getDataBuf(int area) {
        switch (area) {
            case ControlGetProtocol.AREA_SCAN:
                return by_scans;
            case ControlGetProtocol.AREA_GAMMAR:
                return by_gammaR;
            case ControlGetProtocol.AREA_GAMMAG:
                return by_gammaG;
            case ControlGetProtocol.AREA_GAMMAB:
                return by_gammaB;
            case ControlGetProtocol.AREA_OPMAPTBL:
                return by_opMapTbl;
            case ControlGetProtocol.AREA_WEIGHT:
                return by_weight;
            case ControlGetProtocol.AREA_SCANBOARD:
                return by_scanBoard;
            default:
                return null;
        }
    }

    /**
     * Meant to recompute the clock bytes of the scan area for the model before saving. The
     * formula is not known here, so the scan area is saved as it was read and edited.
     */
    public void calcGclk(boolean isSave, String model) {
    }

    public int[] getBy_scans() {
        return by_scans;
    }

    public int[] getBy_gammaR() {
        return by_gammaR;
    }

    public int[] getBy_gammaG() {
        return by_gammaG;
    }

    public int[] getBy_gammaB() {
        return by_gammaB;
    }

    public int[] getBy_opMapTbl() {
        return by_opMapTbl;
    }

    public int[] getBy_weight() {
        return by_weight;
    }

    public int[] getBy_scanBoard() {
        return by_scanBoard;
    }

    public long getnValidLenOfscan() {
        return nValidLenOfscan;
    }

    public void setnValidLenOfscan(long nValidLenOfscan) {
        this.nValidLenOfscan = nValidLenOfscan;
    }

    public long getnValideLenOfGammaR() {
        return nValideLenOfGammaR;
    }

    public void setnValideLenOfGammaR(long nValideLenOfGammaR) {
        this.nValideLenOfGammaR = nValideLenOfGammaR;
    }

    public long getnValideLenOfGammaG() {
        return nValideLenOfGammaG;
    }

    public void setnValideLenOfGammaG(long nValideLenOfGammaG) {
        this.nValideLenOfGammaG = nValideLenOfGammaG;
    }

    public long getnValideLenOfGammaB() {
        return nValideLenOfGammaB;
    }

    public void setnValideLenOfGammaB(long nValideLenOfGammaB) {
        this.nValideLenOfGammaB = nValideLenOfGammaB;
    }

    public long getnValidLenOfOpMapTbl() {
        return nValidLenOfOpMapTbl;
    }

    public void setnValidLenOfOpMapTbl(long nValidLenOfOpMapTbl) {
        this.nValidLenOfOpMapTbl = nValidLenOfOpMapTbl;
    }

    public long getnValidLenOfWeight() {
        return nValidLenOfWeight;
    }

    public void setnValidLenOfWeight(long nValidLenOfWeight) {
        this.nValidLenOfWeight = nValidLenOfWeight;
    }

    public long getnValideLenOfScanBoard() {
        return nValideLenOfScanBoard;
    }

    public byte getM_byGammaR() {
        return M_byGammaR;
    }

    public void setM_byGammaR(byte m_byGammaR) {
        M_byGammaR = m_byGammaR;
    }

    public byte getM_byGammaG() {
        return M_byGammaG;
    }

    public void setM_byGammaG(byte m_byGammaG) {
        M_byGammaG = m_byGammaG;
    }

    public byte getM_byGammaB() {
        return M_byGammaB;
    }

    public void setM_byGammaB(byte m_byGammaB) {
        M_byGammaB = m_byGammaB;
    }

    public byte getM_byBrightGammaR() {
        return M_byBrightGammaR;
    }

    public void setM_byBrightGammaR(byte m_byBrightGammaR) {
        M_byBrightGammaR = m_byBrightGammaR;
    }

    public byte getM_byBrightGammaG() {
        return M_byBrightGammaG;
    }

    public void setM_byBrightGammaG(byte m_byBrightGammaG) {
        M_byBrightGammaG = m_byBrightGammaG;
    }

    public byte getM_byBrightGammaB() {
        return M_byBrightGammaB;
    }

    public void setM_byBrightGammaB(byte m_byBrightGammaB) {
        M_byBrightGammaB = m_byBrightGammaB;
    }

    public byte getM_byScanBoardNum() {
        return M_byScanBoardNum;
    }

    public void setM_byScanBoardNum(byte m_byScanBoardNum) {
        M_byScanBoardNum = m_byScanBoardNum;
    }

    public int getM_nRefreshFrequenc() {
        return M_nRefreshFrequenc;
    }

    public void setM_nRefreshFrequenc(int m_nRefreshFrequenc) {
        M_nRefreshFrequenc = m_nRefreshFrequenc;
    }

    public void setBySacnScrNum(byte bySacnScrNum) {
        this.bySacnScrNum = bySacnScrNum;
    }
}
