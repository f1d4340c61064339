/*
 * Shows a picker for a meditation background. It has a list of image URLs drawn by
 * MeditationBgAdapter, a preview image, and sure/cancel buttons. The caller supplies the URLs
 * through setAdapter, which also makes the first one the current choice, and can then preselect
 * one with setDefaultImageUrl. Tapping a row previews it, marks it in the adapter and makes it the
 * choice. Sure passes the choice to OnChooseMeditationBg.onSure and cancel calls onCancel, and
 * both then dismiss. Call setDefaultImageUrl after setAdapter, because setAdapter overwrites the
 * choice with the list's first entry.
 */
package com.norribex.ptx.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.MeditationBgAdapter;
import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @Description: 打坐背景bgDialog
 */
public class MeditationBgDialog {
	private Dialog dialog;
	private ListView lv;
	private MeditationBgAdapter bgAdapter;
	private ImageView iv_meditation;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Shown in the preview when a URL is empty or fails to load.
	 */
	private int defaultBgID=R.drawable.meditation_bg_1; 
	/**
	 * Null until setAdapter is called. Until then, row taps are ignored.
	 */
	private ArrayList<String> bgAl;
	/**
	 * Current selection. It starts null, becomes the first entry after setAdapter, and then
	 * follows setDefaultImageUrl and row taps.
	 */
	private String choosedImageUrl;
	

	private OnChooseMeditationBg onChooseMeditationBg;
	@SuppressLint("InflateParams") 
	public MeditationBgDialog(final Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// Built once and reused for every preview load.
		options = MyImageLoader.getBuilder()
				.showImageForEmptyUri(defaultBgID)
				.showImageOnFail(defaultBgID)	
				.build();//初始化options
		imageLoader = ImageLoader.getInstance();//初始化imageLoader
		
		
		View parentView = LayoutInflater.from(context).inflate(R.layout.meditation_bg_dialog, null);
		lv=(ListView) parentView.findViewById(R.id.lv_meditation_bg_dialog);
		iv_meditation=(ImageView) parentView.findViewById(R.id.iv_meditation_bg_dialog);
		TextView tv_sure=(TextView) parentView.findViewById(R.id.tv_sure_meditation_bg_dialog);
		TextView tv_cancel=(TextView) parentView.findViewById(R.id.tv_cancel_meditation_bg_dialog);
		
		// The adapter starts with no data. Rows appear only after setAdapter.
		bgAdapter=new MeditationBgAdapter(context);
		lv.setAdapter(bgAdapter);
		
		dialog = new Dialog(context, R.style.MeditationDialogStyle);
		dialog.setContentView(parentView);
		// Neither the back key nor an outside touch can cancel it, so only the two buttons close
		// it.
		dialog.setCancelable(false);
		// The width is 70% of the display, for example 1080 px gives 756 px.
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.7F), FrameLayout.LayoutParams.WRAP_CONTENT);
		parentView.setLayoutParams(viewParams);
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(onChooseMeditationBg!=null){
					onChooseMeditationBg.onCancel();
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirming with no choice yet closes the dialog without calling onSure.
				if(onChooseMeditationBg!=null&&choosedImageUrl!=null){
					onChooseMeditationBg.onSure(choosedImageUrl);
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(bgAl!=null){
					// The row position indexes bgAl directly, which relies on the adapter holding
					// the same list in the same order.
					String smallPic=bgAl.get(position);
					imageLoader.displayImage(smallPic, iv_meditation,options);
					choosedImageUrl=smallPic;
					// Tells the adapter which row to mark as chosen.
					bgAdapter.setDefaultImageUrl(smallPic);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * 功能描述：是否显示
	 * @return
	 */
	public boolean isShowing(){
		return dialog != null ? dialog.isShowing() : false;
	}
	/**
	 * 功能描述：给adapter设置数据,并且设定背景
	 */
	public void setAdapter(ArrayList<String> bgAl){
		this.bgAl=bgAl;
		bgAdapter.setData(bgAl);
		// A null or empty list leaves the previous choice unchanged.
		if(bgAl!=null&&!bgAl.isEmpty()){
			choosedImageUrl=bgAl.get(0);
		}
	}
	
	/**
	 * 功能描述：给adapter设置默认背景
	 */
	public void setDefaultImageUrl(String defaultImageUrl){
		// With a null URL the choice and preview stay as they were. The scan below then finds no
		// match.
		if(defaultImageUrl!=null){
			choosedImageUrl=defaultImageUrl;
			bgAdapter.setDefaultImageUrl(defaultImageUrl);
			imageLoader.displayImage(defaultImageUrl, iv_meditation, options);
		}
		if(bgAl!=null){
			// Linear scan that scrolls to the first matching entry, for example [a, b, c] with
			// default b calls setSelection(1).
			for(int i=0;i<bgAl.size();i++){
				String imageUrl=bgAl.get(i);
				if(imageUrl.equals(defaultImageUrl)){
					lv.setSelection(i);//设置默认选项
					break;
				}
			}
		}
	}
	
	/**
	 * 功能描述：关闭依附框
	 */
	public void dissMiss(){
		dialog.dismiss();
	}
	
	
	/**
	 * onCancel fires from the cancel button and onSure from the sure button with a non-null URL.
	 */
	public interface OnChooseMeditationBg {
		public void onCancel();
		public void onSure(String imgUrl);
	}

	public void setOnChooseMeditationBg(OnChooseMeditationBg onChooseMeditationBg) {
		this.onChooseMeditationBg = onChooseMeditationBg;
	}
	
}
