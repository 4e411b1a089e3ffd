/*
 * Lets an adapter name the swipe layout resource id used for each position.
 */
package com.landevia.swipe.interfaces;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);
}
