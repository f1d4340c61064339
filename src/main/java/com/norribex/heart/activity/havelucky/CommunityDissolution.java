/*
 * Shows the static community-dissolution layout with no data loaded; OnBack closes the screen.
 */
package com.norribex.heart.activity.havelucky;

import android.os.Bundle;
import android.view.View;

import com.norribex.buddhaheart.activity.BaseNormalActivity;
import com.norribex.foyue.R;

/**
 * 社区解散
 */
public class CommunityDissolution extends BaseNormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_dissolution_layout);
	}

	public void OnBack(View v) {
		finish();
	}
}
