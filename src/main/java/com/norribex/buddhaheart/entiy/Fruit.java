/*
 * Offering subclass that adds nothing; both constructors only delegate to Offering.
 */
package com.norribex.buddhaheart.entiy;

public class Fruit extends Offering {

	public Fruit(String offeringId, String offeringBigUrl,
			long offeringValidTime) {
		super(offeringId, offeringBigUrl, offeringValidTime);
	}

	public Fruit() {
	}

}
