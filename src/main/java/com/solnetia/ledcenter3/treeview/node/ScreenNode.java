/*
 * Describes one display controller, with its network endpoint, panel size, firmware strings and
 * font capability, as a greenDAO-style entity and a tree-view row. Its programs are queried
 * through the attached DaoSession by screen id and cached until resetProgramNodes or
 * getFreshProgramNodes clears them. Several boxed columns fall back to fixed values in their
 * getters when null, so callers read plain ints or a string. Equality and hash use only the id.
 * online, isAdded and screenPreviewScale are left out of the full constructor and keep their
 * initial values there.
 */
package com.solnetia.ledcenter3.treeview.node;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.greendao.dao.ScreenNodeDao;
import com.solnetia.ledcenter3.treeview.lib.LayoutItemType;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class ScreenNode implements LayoutItemType {

    /**
     * Key; equals, hashCode and getNodeId dereference or unbox it, so it must be non-null before
     * they are used.
     */
    private Long id;

    /**
     * The default 3 equals the code of ScreenType.MultiWindow.
     */
    private int type = 3;

    /**
     * 节点名称
     */
    private String screenName = "";

    private String ipAddress;

    private String macAddress;

    /**
     * 5200 stays in place for nodes built with the no-arg or name constructor; the full
     * constructor overwrites it.
     */
    private int ipPort = 5200;
    /**
     * 控制器尺寸
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * 控制器型号
     */
    private String model = "C-Power10B";

    /**
     * 控制器app版本
     */
    private String appVserion;

    /**
     * 控制器bos版本
     */
    private String bosVserion;

    private String boardPicturePath;
    /**
     * 控制器IdCode
     */
    private String idCode;
    /**
     * CPID
     */
    private String cpid;
    /**
     * 尺寸型号
     */
    private String sizeModel;

    /**
     * 屏幕类型
     */
    private Integer colorModel = 0;

    /**
     * 字库支持位置
     */
    private Integer fontLibrarySurport = 28;

    /**
     * Defaults to 1, and getFontLibraryEncode also maps null to 1, so a new node and a cleared one
     * read the same.
     */
    private Integer fontLibraryEncode = 1;

    /**
     * 字库支持字符与非字符混排
     */
    private String fontLibInclude;

    /**
     * 特殊设置
     * 第0位:屏幕状态 0电梯广告机 1车站广告机
     */
    private Integer specialSet;

    /**
     * 是否在线
     */
    private boolean online;

    /**
     * Cache for the to-many relation; null means not yet loaded, not empty.
     */
    private List<ProgramNode> programNodes;

    /**
     * 横竖显状态 1:横屏显示 2:竖屏显示 3:自定义
     */
    private int screenPreviewScale = 1;

    /**
     * 是否已添加
     */
    private boolean isAdded;

    /**
     * DAO context used to resolve relations and persist this entity
     */
    private transient DaoSession daoSession;
    /**
     * Null while detached; delete, refresh and update test it before use.
     */
    private transient ScreenNodeDao myDao;

    /**
     * Sets every stored column; online, programNodes, screenPreviewScale and isAdded keep false,
     * null, 1 and false. Boxed arguments may be null and are mapped by their getters.
     */
    public ScreenNode(Long id, int type, String screenName, String ipAddress,
            String macAddress, int ipPort, int screenWidth, int screenHeight,
            String model, String appVserion, String bosVserion, String boardPicturePath,
            String idCode, String cpid, String sizeModel, Integer colorModel,
            Integer fontLibrarySurport, Integer fontLibraryEncode,
            String fontLibInclude, Integer specialSet) {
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
        this.fontLibrarySurport = fontLibrarySurport;
        this.fontLibraryEncode = fontLibraryEncode;
        this.fontLibInclude = fontLibInclude;
        this.specialSet = specialSet;
    }

    /**
     * Keeps all field defaults, including an empty screenName, type 3 and port 5200.
     */
    public ScreenNode() {
    }

    public ScreenNode(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ScreenNode that = (ScreenNode) o;
        // Equality by id alone; a node whose id is still null throws NullPointerException here and
        // in hashCode.
        return id.equals(that.id);
    }

    public int getScreenPreviewScale() {
        return screenPreviewScale;
    }

    public void setScreenPreviewScale(int screenPreviewScale) {
        this.screenPreviewScale = screenPreviewScale;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public Long getId() {
        return id;
    }

    public long getNodeId() {
        // Unboxes id, so it throws NullPointerException before an id is assigned.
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

    public void setSizeModel(String sizeModel) {
        this.sizeModel = sizeModel;
    }

    public int getColorModel() {
        // colorModel can become null through setColorModel(Integer) or the full constructor; it
        // then reads as 0.
        if (colorModel == null) {
            return 0;
        } else {
            return colorModel;
        }
    }

    public void setColorModel(int colorModel) {
        this.colorModel = colorModel;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ProgramNode> getProgramNodes() {
        if (programNodes == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }

            List<ProgramNode> newProgramNodes = daoSession.getProgramNodeDao()._queryScreenNode_ProgramNodes(id);
            // The query above runs unlocked; this second check keeps the first stored list if
            // another thread finished first.
            synchronized (this) {
                if (programNodes == null) {
                    programNodes = newProgramNodes;
                }
            }
        }
        return programNodes;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetProgramNodes() {
        // Clears only the cached reference; lists already returned keep their contents.
        programNodes = null;
    }

    /**
     * Clears the cache and reloads, so each call queries the database; it throws DaoException when
     * no session is attached.
     */
    public List<ProgramNode> getFreshProgramNodes() {
        resetProgramNodes();
        return getProgramNodes();
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches: both fields become null and relation or persistence calls throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getScreenNodeDao() : null;
    }

    /**
     * Pairs each screen kind with a fixed int code returned by getType: Common 1, Cross 2,
     * MultiWindow 3.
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

    @Override
    public int getLayoutId() {
        // Row layout for screen rows, supplied to the tree through LayoutItemType.
        return R.layout.treeitem_screen;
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

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getFontLibrarySurport() {
        // Null reads as 0 rather than the field default 28: a new node reports 28, but one cleared
        // with setFontLibrarySurport(null) reports 0.
        return fontLibrarySurport == null ? 0 : fontLibrarySurport;
    }

    /**
     * The Integer overload accepts null, unlike setColorModel(int); getColorModel then returns 0.
     */
    public void setColorModel(Integer colorModel) {
        this.colorModel = colorModel;
    }

    public void setFontLibrarySurport(Integer fontLibrarySurport) {
        this.fontLibrarySurport = fontLibrarySurport;
    }

    public int getFontLibraryEncode() {
        return fontLibraryEncode == null ? 1 : fontLibraryEncode;
    }

    public void setFontLibraryEncode(Integer fontLibraryEncode) {
        this.fontLibraryEncode = fontLibraryEncode;
    }

    public String getFontLibInclude() {
        // Null yields a fixed comma-separated list of four font names; any non-null stored value
        // is returned as is.
        return fontLibInclude == null ? "楷体,隶书,行楷,黑体" : fontLibInclude;
    }

    public void setFontLibInclude(String fontLibInclude) {
        this.fontLibInclude = fontLibInclude;
    }

    public int getSpecialSet() {
        // Null reads as 0, so every flag bit is clear. Example: a stored 1 gives getSpecialSet() &
        // 1 equal to 1, so bit 0 is set.
        return specialSet == null ? 0 : specialSet;
    }

    public void setSpecialSet(Integer specialSet) {
        this.specialSet = specialSet;
    }


}
