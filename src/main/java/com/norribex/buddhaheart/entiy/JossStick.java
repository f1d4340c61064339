/*
 * Adds no fields or behaviour to Offering; both constructors pass straight to the matching
 * Offering constructors.
 */
package com.norribex.buddhaheart.entiy;

/**
 * 档位对象
 *
 */
public class JossStick extends Offering {

    public JossStick() {
        super();
    }

    public JossStick(String offeringIniId, String offeringIniUrl,
                     long offeringIniValidTime) {
        super(offeringIniId, offeringIniUrl, offeringIniValidTime);
    }

}
