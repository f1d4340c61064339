/*
 * Displays a user level either as the text Lv followed by the grade or, from grade 100 up, as a
 * badge image picked from LevelImageUtils.levelImage by accumulated points. The text and the image
 * both forward taps to one optional OnLevelClick callback. The callback is read at click time, so
 * it may be set after construction.
 */
package com.norribex.buddhaheart.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.LevelImageUtils;
import com.norribex.foyue.R;

@SuppressLint("InflateParams") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LevelTextAndImageView extends RelativeLayout {

	private TextView tv_level;
	private ImageView iv_level;

	public LevelTextAndImageView(Context context) {
		super(context);
		initView(context);
	}

	public LevelTextAndImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LevelTextAndImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		View view=LayoutInflater.from(context).inflate(R.layout.level_tv_and_iv, null);
		tv_level=(TextView) view.findViewById(R.id.tv_level);
		iv_level=(ImageView) view.findViewById(R.id.iv_level);
		tv_level.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onLevel!=null) {
					onLevel.onClick();
				}
				
			}
		});
		iv_level.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onLevel!=null) {
					onLevel.onClick();
				}
			}
		});
		addView(view);
	}
	
	/**
	 * Only one of the two children is visible after each call; the other is set to GONE, so the
	 * view takes the size of the visible one.
	 */
	public void setGradeText(int grade,int integralTotal){
		
		if (grade>=100f) {
			
			// The badge index is integralTotal divided by 166758, truncated toward zero and capped
			// at 50, so the table needs at least 51 entries. Example: 500000 points gives 2.998,
			// which becomes index 2.
			int putiLevel=(int) (integralTotal/166758f);
			int levelImage;
			
			if(putiLevel>50){
				levelImage=LevelImageUtils.levelImage[50];
			} else{
			levelImage=LevelImageUtils.levelImage[putiLevel];
			}
			iv_level.setImageResource(levelImage);
			iv_level.setVisibility(View.VISIBLE);
			tv_level.setVisibility(View.GONE);
			
		}else{
			// Below grade 100 the points are ignored and only the grade number is shown.
			tv_level.setText("Lv"+grade);
			iv_level.setVisibility(View.GONE);
			tv_level.setVisibility(View.VISIBLE);
		}
	}
	
	public interface OnLevelClick{
		void onClick();
	}
	private OnLevelClick onLevel;

	public void setOnLevel(OnLevelClick onLevel) {
		this.onLevel = onLevel;
	}
}
