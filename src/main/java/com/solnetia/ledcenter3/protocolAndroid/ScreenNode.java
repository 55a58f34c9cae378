/*
 * Holds one display screen's details as plain mutable fields: connection address and port, pixel
 * size, model and version strings, identifiers, online state and an added flag. Identity depends
 * only on id, so equals and hashCode ignore every other field.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.util.List;
import java.util.Objects;

class ScreenNode {

    private Long id;
    /**
     * Default 1 is the same code as ScreenType.Common.
     */
    private int type = 1;
    /**
     * Only the no-argument constructor keeps this empty-string default; the full constructor
     * overwrites it, with null if null is passed.
     */
    private String screenName = "";
    private String ipAddress;
    private String macAddress;
    private int ipPort;
    private int screenWidth;
    private int screenHeight;
    /**
     * This default survives only the no-argument and name-only constructors; the full constructor
     * overwrites it.
     */
    private String model = "C-Power5200";
    private String appVserion;
    private String bosVserion;
    private String boardPicturePath;
    private String sizeModel;
    private String colorModel;

    private String idCode;
    private String cpid;
    private boolean online;
    private List<ProgramNode> programNodes;

    public ScreenNode() {
    }

    /**
     * Copies every argument into its field without checks; online and isAdded keep their false
     * defaults.
     */
    public ScreenNode(Long id, int type, String screenName, String ipAddress, String macAddress, int ipPort, int screenWidth, int screenHeight,
                      String model, String appVserion, String bosVserion, String boardPicturePath, String idCode, String cpid, String sizeModel, String colorModel) {
        this.id = id;
        this.type = type;
        this.screenName = screenName;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.ipPort = ipPort;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.model = model;
        this.appVserion = appVserion;
        this.bosVserion = bosVserion;
        this.boardPicturePath = boardPicturePath;
        this.idCode = idCode;
        this.cpid = cpid;
        this.sizeModel = sizeModel;
        this.colorModel = colorModel;
    }

    public ScreenNode(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Defaults to false and is changed only through setAdded.
     */
    private boolean isAdded;

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    @Override
    public boolean equals(Object o) {
        // The getClass comparison means a subclass instance never equals a ScreenNode, even with
        // the same id.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenNode that = (ScreenNode) o;

        // Only id is compared, so two screens with the same id but different names or addresses
        // are equal. Two screens with null ids are also equal.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal screens share a hash code; a null id
        // hashes to 0.
        return Objects.hashCode(id);
    }

    public Long getId() {
        return id;
    }

    /**
     * Unboxes id, so it throws NullPointerException while id is null; getId returns the boxed
     * value, null included.
     */
    public long getNodeId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getIpPort() {
        return ipPort;
    }

    public void setIpPort(int ipPort) {
        this.ipPort = ipPort;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAppVserion() {
        return appVserion;
    }

    public void setAppVserion(String appVserion) {
        this.appVserion = appVserion;
    }

    public String getBosVserion() {
        return bosVserion;
    }

    public void setBosVserion(String bosVserion) {
        this.bosVserion = bosVserion;
    }

    public String getBoardPicturePath() {
        return boardPicturePath;
    }

    public void setBoardPicturePath(String boardPicturePath) {
        this.boardPicturePath = boardPicturePath;
    }

    public String getSizeModel() {
        return sizeModel;
    }

    public void setSizeModel(String mSizeModel) {
        this.sizeModel = mSizeModel;
    }

    public String getColorModel() {
        return colorModel;
    }

    public void setColorModel(String mColorModel) {
        this.colorModel = mColorModel;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public String getCpid() {
        return cpid;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    /**
     * Each constant carries an int code from 1 to 3; the int type field uses this form, and its
     * default of 1 equals Common.
     */
    public enum ScreenType {
        Common(1),
        Cross(2),
        MultiWindow(3);

        int type;

        ScreenType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Reports the online flag, which is false until setOnline changes it.
     */
    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
