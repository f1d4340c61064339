/*
 * Callback that receives a single price as an int.
 */
package com.norribex.buddhaheart.interfaces;

public interface GetSinglePriceListener {

	public void getSinglePrice(int price);

}
