/*
 * Describes one window inside a program, with its rectangle, border, playback and colour settings,
 * as a greenDAO-style entity and a tree-view row. Its item list is queried through the attached
 * DaoSession by window id and cached until resetItemNodes. cloneAttribute copies the editable
 * settings from another window onto this one, and notSameAs reports whether a chosen subset of
 * them differs. Equality and hash rest on the id only.
 */
package com.solnetia.ledcenter3.treeview.node;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.greendao.dao.WindowNodeDao;
import com.solnetia.ledcenter3.treeview.lib.LayoutItemType;
import com.solnetia.ledcenter3.utils.StringUtil;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class WindowNode implements LayoutItemType {
    /**
     * Key; equals and hashCode call methods on it, so it must be non-null before they are used.
     */
    private Long id;
    /**
     * 外键ProgramNode的Id
     */
    private Long programId;

    private String windowName;
    /**
     * 窗口位置 X0
     */
    private int startX;

    /**
     * 窗口位置 Y0
     */
    private int startY;
    /**
     * 窗口位置 X1
     */
    private int endX;
    /**
     * 窗口位置 Y1
     */
    private int endY;
    /**
     * 窗口尺寸宽
     */
    private int winWidth;

    /**
     * 窗口尺寸高
     */
    private int winHeight;

    /**
     * 窗口等待模式
     */
    private short waitMode = 1;

    /**
     * 窗口边框类型
     */
    private short borderType;

    /**
     * 窗口播放次序
     */
    private short playOrientation;

    /**
     * 窗口播放速度
     */
    private short playSpeed;

    /**
     * 窗口背景颜色
     */
    private short winColor;

    /**
     * 窗口边框图片路径
     */
    private String borderImgPath;

    /**
     * 窗口选中标志
     */
    private boolean selected;

    /**
     * Null means not loaded; setItemNodes can preset it, and getItemNodes then returns it without
     * a query.
     */
    private List<ItemNode> itemNodes;

    /**
     * DAO context used to resolve relations and persist this entity
     */
    private transient DaoSession daoSession;
    /**
     * Null while detached; delete, refresh and update test it before use.
     */
    private transient WindowNodeDao myDao;

    /**
     * selected and itemNodes are not parameters, so selected starts false and items load on first
     * getItemNodes.
     */
    public WindowNode(Long id, Long programId, String windowName, int startX,
            int startY, int endX, int endY, int winWidth, int winHeight,
            short waitMode, short borderType, short playOrientation,
            short playSpeed, short winColor, String borderImgPath) {
        this.id = id;
        this.programId = programId;
        this.windowName = windowName;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.winWidth = winWidth;
        this.winHeight = winHeight;
        this.waitMode = waitMode;
        this.borderType = borderType;
        this.playOrientation = playOrientation;
        this.playSpeed = playSpeed;
        this.winColor = winColor;
        this.borderImgPath = borderImgPath;
    }

    /**
     * Keeps the defaults: waitMode 1, other numbers 0, strings and id null.
     */
    public WindowNode() {
    }

    /**
     * Since equals and hashCode read only the id, a node built here equals any stored window with
     * the same id.
     */
    public WindowNode(Long id) {
        this.id = id;
    }

    public WindowNode(String windowName) {
        this.windowName = windowName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProgramId() {
        return programId;
    }

    public void setProgramId(Long programId) {
        this.programId = programId;
    }

    public String getWindowName() {
        return windowName;
    }

    public void setWindowName(String windowName) {
        this.windowName = windowName;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }


    public int getWinWidth() {
        return winWidth;
    }

    public void setWinWidth(int winWidth) {
        this.winWidth = winWidth;
    }

    public int getWinHeight() {
        return winHeight;
    }

    public void setWinHeight(int winHeight) {
        this.winHeight = winHeight;
    }

    public short getWaitMode() {
        return waitMode;
    }

    public void setWaitMode(short waitMode) {
        this.waitMode = waitMode;
    }

    public short getBorderType() {
        return borderType;
    }

    public void setBorderType(short borderType) {
        this.borderType = borderType;
    }

    public short getPlayOrientation() {
        return playOrientation;
    }

    public void setPlayOrientation(short playOrientation) {
        this.playOrientation = playOrientation;
    }

    public short getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(short playSpeed) {
        this.playSpeed = playSpeed;
    }

    public short getWinColor() {
        return winColor;
    }

    public void setWinColor(short winColor) {
        this.winColor = winColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setItemNodes(List<ItemNode> itemNodes) {
        this.itemNodes = itemNodes;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ItemNode> getItemNodes() {
        if (itemNodes == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Runs unlocked; the null check inside the synchronized block keeps only the first
            // result if two threads query at once.
            List<ItemNode> newItemNodes = daoSession.getItemNodeDao()._queryWindowNode_ItemNodes(id);
            synchronized (this) {
                if (itemNodes == null) {
                    itemNodes = newItemNodes;
                }
            }
        }
        return itemNodes;
    }
    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetItemNodes() {
        // Drops only the cached reference; the next getItemNodes queries again and needs an
        // attached session.
        itemNodes = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches: both fields become null and relation or persistence calls throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getWindowNodeDao() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        WindowNode that = (WindowNode) o;
        // Equality by id alone; a node with a null id throws NullPointerException here and in
        // hashCode.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public int getEndX() {
        return endX;
    }

    public void setEndX(int endX) {
        this.endX = endX;
    }

    public int getEndY() {
        return endY;
    }

    public void setEndY(int endY) {
        this.endY = endY;
    }

    /**
     * Copies name, both corners, width, height, wait mode, border type and image, play order and
     * speed, colour and the selected flag. id, programId, itemNodes and the session are kept, so
     * this object stays the same stored row. The argument must be non-null. Returns this for
     * chaining.
     */
    public WindowNode cloneAttribute(WindowNode windowNode) {
        this.setWindowName(windowNode.windowName);
        this.setEndY( windowNode.endY);
        this.setEndX( windowNode.endX);
        this.setWinHeight ( windowNode.winHeight);
        this.setWinWidth ( windowNode.winWidth);
        this.setBorderType ( windowNode.borderType );
        this.setPlayOrientation ( windowNode.playOrientation );
        this.setPlaySpeed ( windowNode.playSpeed );
        this.setStartX ( windowNode.startX );
        this.setStartY ( windowNode.startY );
        this.setWaitMode ( windowNode.waitMode );
        this.setWinColor ( windowNode.winColor );
        this.setBorderImgPath ( windowNode.borderImgPath );
        this.selected = windowNode.selected;
        return this;
    }

    /**
     * Null counts as different. Returns true at the first difference among name, startX, startY,
     * width, height, border type, play order, speed, colour and border image. endX, endY, waitMode
     * and selected are not compared, so windows differing only in endX, say 100 and 120, give
     * false.
     */
    public boolean notSameAs(WindowNode newWindow) {
        if (newWindow == null) {
            return true;
        }

        if (!StringUtil.compareString(this.windowName, newWindow.windowName)) {
            return true;//窗口名称
        }

        if (newWindow.startX != this.startX) {
            return true;
        }
        if (newWindow.startY != this.startY) {
            return true;
        }
        if (newWindow.winWidth != this.winWidth) {
            return true;
        }
        if (newWindow.winHeight != this.winHeight) {
            return true;
        }
        if (newWindow.borderType != this.borderType) {
            return true;
        }
        if (newWindow.playOrientation != this.playOrientation) {
            return true;
        }

        if (newWindow.playSpeed != this.playSpeed) {
            return true;
        }
        if (newWindow.winColor != this.winColor) {
            return true;
        }
        return !StringUtil.compareString(this.borderImgPath, newWindow.borderImgPath);
    }


    public String getBorderImgPath() {
        return borderImgPath;
    }

    public void setBorderImgPath(String borderImgPath) {
        this.borderImgPath = borderImgPath;
    }

    @Override
    public int getLayoutId() {
        // Row layout for window rows, supplied to the tree through LayoutItemType.
        return R.layout.treeitem_window;
    }
}
