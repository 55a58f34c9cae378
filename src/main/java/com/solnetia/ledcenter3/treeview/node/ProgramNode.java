/*
 * Holds one program's stored settings and its tree-view row as a greenDAO-style entity bound to a
 * DaoSession. __setDaoSession attaches the session and this class's DAO. getWindowNodes, delete,
 * refresh and update all depend on that attachment and throw DaoException without it. The window
 * list is queried by program id on first access and cached until resetWindowNodes clears it.
 * notSameAs and clone compare and copy a subset of display settings between two programs, while
 * equals and hashCode rest only on the id.
 */
package com.solnetia.ledcenter3.treeview.node;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.greendao.dao.ProgramNodeDao;
import com.solnetia.ledcenter3.treeview.lib.LayoutItemType;
import com.solnetia.ledcenter3.utils.StringUtil;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Implements LayoutItemType so the tree can ask each node for its row layout through getLayoutId.
 */
public class ProgramNode implements LayoutItemType {
    /**
     * Database key; equals, hashCode and getNodeId dereference or unbox it, so it must be set
     * before any of them is called.
     */
    private Long id;
    /**
     * Key of the owning screen; clone copies it along with the layout settings.
     */
    private Long screenId;
    private String programName;

    /**
     * 计划背景图
     */
    private String backgroundPicPath;

    /**
     * 默认布局模式
     */
    private short layoutModel = 2;

    /**
     * 播放次数:0:永久循环 其他:具体次数
     */
    private int recycleCount = 1;

    /**
     * 播放单一窗口总播放时长
     */
    private int playDuration = 0;

    /**
     * 窗口重复 0:窗口不可重复 1:窗口可重复
     */
    private Integer windowOverlap = 1;

    /**
     * 时间限制标志:0:不限制 1:时间限制
     */
    private short hasLimit;

    /**
     * 播放日期：基于上面的时间限制，指定日期可播放，逗号分割，如:2,4,6
     */
    private String weekDays;
    /**
     * 播放开始时间
     */
    private String startTime;

    /**
     * 播放结束时间
     */
    private String endTime;

    /**
     * 窗口布局模式
     */
    private int windowLayoutPattern;
    /**
     * 节目号，节目播放顺序
     */
    private int index;
    /**
     * 选择的窗口ID
     */
    private long currentSelectWindowId;

    /**
     * windowNode关系表
     */
    private List<WindowNode> windowNodes;

    /**
     * DAO context used to resolve relations and persist this entity
     */
    private transient DaoSession daoSession;
    /**
     * DAO taken from the session in __setDaoSession; null means detached, which delete, refresh
     * and update check before using it.
     */
    private transient ProgramNodeDao myDao;

    /**
     * Fills every stored column; windowNodes, currentSelectWindowId and the session stay unset, so
     * __setDaoSession must run before getWindowNodes can query.
     */
    public ProgramNode(Long id, Long screenId, String programName,
            String backgroundPicPath, short layoutModel, int recycleCount,
            int playDuration, short hasLimit, String weekDays, String startTime,
            String endTime, int index, int windowLayoutPattern,
            Integer windowOverlap) {
        this.id = id;
        this.screenId = screenId;
        this.programName = programName;
        this.backgroundPicPath = backgroundPicPath;
        this.layoutModel = layoutModel;
        this.recycleCount = recycleCount;
        this.playDuration = playDuration;
        this.hasLimit = hasLimit;
        this.weekDays = weekDays;
        this.startTime = startTime;
        this.endTime = endTime;
        this.index = index;
        this.windowLayoutPattern = windowLayoutPattern;
        this.windowOverlap = windowOverlap;
    }

    /**
     * Keeps the field defaults: layoutModel 2, recycleCount 1, windowOverlap 1, playDuration 0 and
     * a null id.
     */
    public ProgramNode() {
    }

    public ProgramNode(String programName) {
        this.programName = programName;
    }

    public Long getId() {
        return id;
    }

    /**
     * Unboxes id, so it throws NullPointerException for a node that has no id yet.
     */
    public long getNodeId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getScreenId() {
        return screenId;
    }

    public void setScreenId(Long screenId) {
        this.screenId = screenId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getBackgroundPicPath() {
        return backgroundPicPath;
    }

    public void setBackgroundPicPath(String backgroundPicPath) {
        this.backgroundPicPath = backgroundPicPath;
    }

    public short getLayoutModel() {
        return layoutModel;
    }

    public void setLayoutModel(short layoutModel) {
        this.layoutModel = layoutModel;
    }

    public int getRecycleCount() {
        return recycleCount;
    }

    public void setRecycleCount(int recycleCount) {
        this.recycleCount = recycleCount;
    }

    public int getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public short getHasLimit() {
        return hasLimit;
    }

    public void setHasLimit(short hasLimit) {
        this.hasLimit = hasLimit;
    }

    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getWindowLayoutPattern() {
        return windowLayoutPattern;
    }

    public void setWindowLayoutPattern(int windowLayoutPattern) {
        this.windowLayoutPattern = windowLayoutPattern;
    }

    public void setWindowNodes(List<WindowNode> windowNodes) {
        this.windowNodes = windowNodes;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<WindowNode> getWindowNodes() {
        // A list already cached, or preset through setWindowNodes, is returned without a session
        // or a query.
        if (windowNodes == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }

            List<WindowNode> newWindowNodes = daoSession.getWindowNodeDao()._queryProgramNode_WindowNodes(id);
            // The query runs outside the lock, so two threads may both query; the second null
            // check keeps only the first result stored.
            synchronized (this) {
                if (windowNodes == null) {
                    windowNodes = newWindowNodes;
                }
            }
        }
        return windowNodes;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetWindowNodes() {
        // Only drops the cached reference; lists already handed out are untouched, and the next
        // getWindowNodes re-queries by id and needs an attached session.
        windowNodes = null;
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
        // Passing null detaches the entity: both fields become null and later relation or
        // persistence calls throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getProgramNodeDao() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ProgramNode that = (ProgramNode) o;
        // Equality uses the id alone, so a program renamed in memory still equals its stored copy,
        // and a node with a null id throws NullPointerException here.
        return id.equals(that.id);
    }

    /**
     * Returns true at the first difference among name, background path, effective window overlap,
     * layoutModel and windowLayoutPattern, then checks window counts. recycleCount, playDuration,
     * time limits and index are not examined. The argument must be non-null.
     */
    public boolean notSameAs(ProgramNode that) {
        if (!StringUtil.compareString(this.programName, that.programName)) {
            return true;//节目名称
        }
        if (!StringUtil.compareString(this.backgroundPicPath, that.backgroundPicPath)) {
            return true;//计划背景图
        }
        if (that.getWindowOverlap() != this.getWindowOverlap()) {
            return true;
        }
        if (this.layoutModel != that.layoutModel) {
            return true;
        }
        if (this.windowLayoutPattern != that.windowLayoutPattern) {
            return true;
        }
        // Counts are compared only when this node's list is already loaded; if it is null the
        // method ends with false. If the other node's list is not loaded, getWindowNodes loads it,
        // which needs that node attached. Example: this holds 3 windows, the other loads 2, so the
        // result is true.
        if (this.windowNodes != null) {
            if (that.windowNodes != null) {
                if (this.windowNodes.size() != that.windowNodes.size()) {
                    return true;
                }
            } else if (that.getWindowNodes() != null) {
                if (that.getWindowNodes().size() != this.windowNodes.size()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Copies screenId, background path, layoutModel, windowLayoutPattern and windowOverlap into
     * this node and returns it for chaining. id, name, index, play limits and windows are kept. A
     * null argument leaves this node unchanged.
     */
    public ProgramNode clone(ProgramNode programNode) {
        if (programNode == null) {
            return this;
        }
        this.screenId = programNode.screenId;
        this.backgroundPicPath = programNode.backgroundPicPath;
        this.layoutModel = programNode.layoutModel;
        this.windowLayoutPattern = programNode.windowLayoutPattern;
        this.windowOverlap = programNode.windowOverlap;

        return this;
    }

    @Override
    public int getLayoutId() {
        // Row layout for program rows; ScreenNode and WindowNode each return their own.
        return R.layout.treeitem_program;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * A null overlap reads as 1, the same value as the field's default.
     */
    public int getWindowOverlap() {
        if (windowOverlap == null) {
            return 1;
        } else {
            return windowOverlap;
        }
    }

    /**
     * The int overload cannot store null; the Integer overload below can, after which
     * getWindowOverlap reports 1.
     */
    public void setWindowOverlap(int windowOverlap) {
        this.windowOverlap = windowOverlap;
    }

    public void setWindowOverlap(Integer windowOverlap) {
        this.windowOverlap = windowOverlap;
    }

    /**
     * Not set by either constructor, so it starts at 0 until setCurrentSelectWindowId is called.
     */
    public long getCurrentSelectWindowId() {
        return currentSelectWindowId;
    }

    public void setCurrentSelectWindowId(long currentSelectWindowId) {
        this.currentSelectWindowId = currentSelectWindowId;
    }
}
