/*
 * Scans the windows placed on a screen and tracks, for each edge, the smallest gap between any
 * window and that screen edge.
 */
package com.solnetia.ledcenter3.utils;

import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

public class WindowTool {

    private static final int MIN_WMD_LEN = 16;

    public boolean isOverlap(ScreenNode node, LongSparseArray<Pair<WindowNode, ItemNode>> windows) {
        boolean b = false;
        // space_top follows the least StartX and starts at the screen width; space_left follows
        // the least StartY and starts at the screen height.
        int space_top = node.getScreenWidth();
        int space_left = node.getScreenHeight();
        int space_right = node.getScreenWidth();
        int space_bottom = node.getScreenHeight();

        // Null entries are skipped, and an empty array leaves all four trackers at their starting
        // values.
        for (int i = 0; i < windows.size(); i++) {
            Pair<WindowNode, ItemNode> window = windows.valueAt(i);
            if (window == null) continue;
            WindowNode windowNode = window.first;

            if (windowNode.getStartX() < space_top)
                space_top = windowNode.getStartX();

            if (windowNode.getStartY() < space_left)
                space_left = windowNode.getStartY();

            // The gap is the screen size minus the window's far edge and goes negative past the
            // screen; for width 128 with StartX 100 and width 40, right is -12.
            int right = node.getScreenWidth() - (windowNode.getStartX() + windowNode.getWinWidth());
            if (right < space_right)
                space_right = right;
            int bottom = node.getScreenHeight() - (windowNode.getStartY() + windowNode.getWinHeight());
            if (bottom < space_bottom)
                space_bottom = bottom;
        }
        return b;
    }
}
