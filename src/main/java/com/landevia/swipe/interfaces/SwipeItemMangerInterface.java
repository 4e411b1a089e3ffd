/*
 * Declares what an adapter's swipe-item manager provides: opening and closing rows by position,
 * closing all rows except one layout, listing open layouts and open positions, and getting or
 * setting the library's Mode.
 */
package com.landevia.swipe.interfaces;

import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;

import java.util.List;

public interface SwipeItemMangerInterface {

    void openItem(int position);

    void closeItem(int position);

    /**
     * Closes every open SwipeLayout except the given one.
     */
    void closeAllExcept(SwipeLayout layout);

    void removeShownLayouts(SwipeLayout layout);

    List<SwipeLayout> getOpenLayouts();

    List<Integer> getOpenItems();

    boolean isOpen(int position);

    SwipeItemManagerInterface.Mode getMode();

    void setMode(SwipeItemManagerInterface.Mode mode);
}
