/*
 * Callbacks a view holder implements when its item is selected and when that selection clears.
 */
package com.landevia.shmuseum.controller.tabclue;

public interface ClueTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
