/*
 * Shows one group's full introduction text, taken from the intent extra "gIntro", and a grid of
 * images whose addresses come from the String[] extra "list". The same array is wrapped into
 * ArticleImage objects in the same order, so a tapped grid position can be passed straight to the
 * photo viewer.
 */
package com.norribex.heart.activity.havelucky;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.adapter.QueryCommunityGridAdapter;
import com.norribex.ptx.utils.StatusBarCompat;

import java.util.ArrayList;

//查询已发布的社区,完整的介绍
public class QueryCommunityIntroduceActivity extends BaseActivity {

	private QueryCommunityGridAdapter mAdapter;
	//图片
	private GridView query_gv_introduce;
	//查询到的道心介绍
	private TextView text_introduce;
	
	private String gIntro;
	private String[] gridList;
	private ArrayList<ArticleImage> articleImageAll;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.activity_query_community_introduce);
		context = this;
		initView();
	}

	private void initView(){
		// The extra must be a String[] for this cast; when it is absent, gridList is null and the
		// grid receives null.
		gridList = (String[]) getIntent().getSerializableExtra("list");
		gIntro = getIntent().getStringExtra("gIntro");
		text_introduce = (TextView) findViewById(R.id.query_text_introduce);
		text_introduce.setText(gIntro);
		initAddPhotoView();
	}
	
	private void initAddPhotoView(){
		// Built in the same order as gridList so adapter positions match, and left empty when no
		// image list was passed.
		articleImageAll = new ArrayList<ArticleImage>();
		if (gridList != null) {
			for (int i = 0; i < gridList.length; i++) {
				ArticleImage aImage = new ArticleImage(gridList[i]);
				articleImageAll.add(aImage);
			}	
		}
		query_gv_introduce = (GridView) findViewById(R.id.query_gv_introduce);
		mAdapter = new QueryCommunityGridAdapter(this);
		query_gv_introduce.setAdapter(mAdapter);
		mAdapter.setString(gridList);
		
		mAdapter.setAddItemsClick(new QueryCommunityGridAdapter.AddQueryCommunityItemsClick() {
			@Override
			public void onItemsClick(int position) {
				// Opens the photo viewer on the full image list, starting at the tapped image.
				GotoUtils.lookPhotoDetails(context, articleImageAll, position);
			}
		});
	}
	
	public void OnBack(View v){
		finish();
	}

}
