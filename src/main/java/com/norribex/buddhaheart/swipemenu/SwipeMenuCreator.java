/*
 * Single-method callback that receives a SwipeMenu for implementers to fill.
 */
package com.norribex.buddhaheart.swipemenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
