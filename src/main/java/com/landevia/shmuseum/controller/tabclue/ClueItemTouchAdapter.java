/*
 * Adapter callbacks for moving an item between positions and dismissing one with a direction.
 */
package com.landevia.shmuseum.controller.tabclue;

public interface ClueItemTouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, int direction);
}
