package com.solnetia.ledcenter3.treeview.lib;

import java.io.Serializable;

/**
 * A node shown in the tree list. Each node names the row layout it is drawn with. Nodes travel in
 * Intents and fragment arguments, so every node is Serializable.
 */
public interface LayoutItemType extends Serializable {
    int getLayoutId();
}
