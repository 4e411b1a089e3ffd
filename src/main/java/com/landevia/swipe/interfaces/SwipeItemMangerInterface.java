package com.landevia.swipe.interfaces;

import com.landevia.swipe.SwipeLayout;
import com.landevia.swipe.implments.SwipeItemMangerImpl;

import java.util.List;

/**
 * Tracks which swipe items are open, by adapter position and by layout, under the chosen mode.
 */
public interface SwipeItemMangerInterface {

    void openItem(int position);

    void closeItem(int position);

    void closeAllExcept(SwipeLayout layout);

    void removeShownLayouts(SwipeLayout layout);

    List<SwipeLayout> getOpenLayouts();

    List<Integer> getOpenItems();

    boolean isOpen(int position);

    SwipeItemMangerImpl.Mode getMode();

    void setMode(SwipeItemMangerImpl.Mode mode);
}
