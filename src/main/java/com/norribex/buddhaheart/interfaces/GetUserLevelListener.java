/*
 * Callback that receives a level logo, current and next experience, and next-level text.
 */
package com.norribex.buddhaheart.interfaces;

public interface GetUserLevelListener {

	void getUserLevel(int levelLogo, int currentExp, int nextExp, String nextLvlStr);

}
