package com.norribex.buddhaheart.interfaces;

/**
 * Lets a view report whether pulling down or up is allowed.
 */
public interface Pullable {
	
    /**
     * @Description 判断是否可以下拉，如果不需要下拉功能可以直接return false

     */
    boolean canPullDown();
     
    /**
     * @Description 判断是否可以上拉，如果不需要上拉功能可以直接return false
     */
    boolean canPullUp();
	
}
