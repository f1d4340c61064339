package com.norribex.buddhaheart.temp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norribex.buddhaheart.entiy.MainPageStyle;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 主页风格选择的翻页：每页显示一种风格的预览图。
 */
public class StyleAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<MainPageStyle> al;

	public StyleAdapter(Context context, ArrayList<MainPageStyle> al) {
		this.context = context;
		this.al = al;
	}

	@Override
	public int getCount() {
		return al == null ? 0 : al.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.style_adapter_item, container, false);
		ImageView iv_style = (ImageView) view.findViewById(R.id.iv_style_adapter_item);
		iv_style.setImageResource(al.get(position).imageID);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
