package com.solnetia.ledcenter3.interact.adapter;

/**
 * Drag and swipe callbacks of a list adapter, as an ItemTouchHelper.Callback would call them.
 */
public interface ItemTouchHelperAdapter {
    /**
     * A row was dragged from position fromPosition to toPosition.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * The row at position was swiped away.
     */
    void onItemDissmiss(int position);
}
