/*
 * A Tea offering adds nothing to Offering, and both constructors pass straight to the superclass.
 */
package com.norribex.buddhaheart.entiy;

/**
 * 供奉：茶
 * 
 */
public class Tea extends Offering {

	public Tea()
	{
		super();
	}
	
	public Tea(String offeringId, String offeringBigUrl,
			long offeringValidTime) {
		super(offeringId, offeringBigUrl, offeringValidTime);
	}
}
