/*
 * Serializable background choice holding image IDs and a chosen flag.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class BeadsBg implements Serializable {

	public int imageID;
	public int imageCode;
	public boolean isChoosed;	
	public int xImageID;
}
