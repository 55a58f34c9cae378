/*
 * Holds one program's data for display: its screen and program ids, name, item type, window index,
 * item nodes and several display flags. It implements Serializable. compareTo orders entities by
 * their index field.
 */
package com.solnetia.ledcenter3.interact.adapter;

import com.solnetia.ledcenter3.treeview.node.ItemNode;

import java.io.Serializable;
import java.util.List;

public class ProgramEntity implements Serializable,Comparable {

    private long screenId;
    private int index;
    /**
     * New entities start out selected.
     */
    private boolean selected = true;
    //节目id
    private Long programId;
    private String programName;
    private int itemType;
    private boolean showTemperature;
    private boolean showHumidity;
    private int windowIndex;
    /**
     * For serialization to succeed, the list assigned here and its ItemNode elements must be
     * serializable at run time.
     */
    private List<ItemNode> itemNodes;
    private boolean showItemTypeIcon;
    private boolean isEditing;

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }


    public int getWindowIndex() {
        return windowIndex;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public List<ItemNode> getItemNodes() {
        return itemNodes;
    }

    public void setItemNodes(List<ItemNode> itemNodes) {
        this.itemNodes = itemNodes;
    }

    public boolean isShowItemTypeIcon() {
        return showItemTypeIcon;
    }

    public void setShowItemTypeIcon(boolean showItemTypeIcon) {
        this.showItemTypeIcon = showItemTypeIcon;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getScreenId() {
        return screenId;
    }

    public void setScreenId(long screenId) {
        this.screenId = screenId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    /**
     * programId is a boxed Long, so this returns null until it is set, unlike screenId, which
     * defaults to 0.
     */
    public Long getProgramId() {
        return programId;
    }

    public void setProgramId(Long programId) {
        this.programId = programId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isShowTemperature() {
        return showTemperature;
    }

    public void setShowTemperature(boolean showTemperature) {
        this.showTemperature = showTemperature;
    }

    public boolean isShowHumidity() {
        return showHumidity;
    }

    public void setShowHumidity(boolean showHumidity) {
        this.showHumidity = showHumidity;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof ProgramEntity) {
            ProgramEntity entity = (ProgramEntity) o;
            // Sorts ascending by index; for example, indices 2 and 5 give −3, so the first entity
            // comes first.
            return index - entity.index;
        }
        // Any object that is not a ProgramEntity compares as equal.
        return 0;
    }
}
