/*
 * Serializable pair of meditation title and content, set by the two-argument constructor or left
 * null by the empty one.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class Meditation implements Serializable {

	public String meditionTitle;
	public String meditionContent;

	public Meditation() {
	}

	public Meditation(String pMeditionTitle,
			String pMeditionContent) {
		super();

		meditionTitle = pMeditionTitle;
		meditionContent = pMeditionContent;
	}

}
