/*
 * Lists beads backgrounds in a grid and lets the user pick one, storing the pick only in onSave.
 * onCreate builds one BeadsBg per entry of BeadsBgUtils.imageIDs, marks the saved code as chosen,
 * and a tap re-marks the list and hands it back to the adapter. onBack leaves without saving.
 */
package com.norribex.buddhaheart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norribex.buddhaheart.adapter.BeadsBgAdapter;
import com.norribex.buddhaheart.entiy.BeadsBg;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.BeadsBgUtils;

import java.util.ArrayList;

/**
 * 设置智慧念珠背景功能
 */
public class SetBeadsBgActivity extends BaseActivity{
	private GridView gv_beads_bg;
	private BeadsBgAdapter bgAdapter;
	private ArrayList<BeadsBg> al=new ArrayList<BeadsBg>();
	/**
	 * Codes are 1-based: the entry at index i carries code i+1.
	 */
	private int choosedBgCode=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_beads_bg);
		choosedBgCode=BeadsBgUtils.getBeadsBgCode(context);
		for(int i=0;i<BeadsBgUtils.imageIDs.length;i++){
			BeadsBg beadsBg=new BeadsBg();
			beadsBg.imageCode=i+1;
			beadsBg.imageID=BeadsBgUtils.imageIDs[i];
			// xImageIDs is read at the same index, so it needs at least as many entries as
			// imageIDs.
			beadsBg.xImageID=BeadsBgUtils.xImageIDs[i];
			if(choosedBgCode==i+1){
				beadsBg.isChoosed=true;
			}else{
				beadsBg.isChoosed=false;
			}
			al.add(beadsBg);
		}
		gv_beads_bg=(GridView) findViewById(R.id.gv_beads_bg);
		
		bgAdapter=new BeadsBgAdapter(context);
		bgAdapter.setData(al);
		gv_beads_bg.setAdapter(bgAdapter);
		
		gv_beads_bg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap at position 2 gives code 3; the loop then marks only index 2 as chosen and
				// clears every other entry.
				choosedBgCode=al.get(position).imageCode;
				for(int i=0;i<BeadsBgUtils.imageIDs.length;i++){
					BeadsBg beadsBg=al.get(i);
					if(choosedBgCode==i+1){
						beadsBg.isChoosed=true;
					}else{
						beadsBg.isChoosed=false;
					}
					al.set(i,beadsBg);
				}
				bgAdapter.setData(al);
			}
		});
	}
	public void onBack(View view) {
		finish();
	}
	public void onSave(View view){
		// Only here is the choice written; until then taps change just the in-memory list.
		BeadsBgUtils.saveBeadsBg(context, choosedBgCode);
		finish();
	}
}
