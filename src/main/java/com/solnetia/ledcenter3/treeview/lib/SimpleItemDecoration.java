package com.solnetia.ledcenter3.treeview.lib;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Draws a thin divider between the rows of a RecyclerView, using the theme's list divider.
 * orientation is {@link DividerItemDecoration#VERTICAL} (1) for a vertical list, or
 * {@link DividerItemDecoration#HORIZONTAL} (0).
 */
public class SimpleItemDecoration extends DividerItemDecoration {

    public SimpleItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
