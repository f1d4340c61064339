/*
 * Wraps a Dialog that shows the offerings in a horizontal list pinned to the bottom-left corner
 * and stretched to the display width. The adapter's detail and item callbacks are relayed to
 * OnChooseListener, and an item tap dismisses the dialog first. setData and setOfferType pass
 * straight to the adapter, and the chainable setters configure the dialog before show is called.
 */
package com.norribex.buddhaheart.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norribex.buddhaheart.adapter.OfferingsAdapter;
import com.norribex.buddhaheart.entiy.Offering;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 选择供品的dialog
 *
 */
public class ChooseOfferDialog {
	Context context;
	private Dialog dialog;
	private Display display;
	private OnChooseListener onChooseListener;

	private OfferingsAdapter offeringsAdapter;
	private HorizontalListView hlv_offerings;

	public ChooseOfferDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The display is read once here and used only to set the content's minimum width.
		display = windowManager.getDefaultDisplay();
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.choose_offer_dialog, null);
		// 获取自定义Dialog布局中的控件
		view.setMinimumWidth(display.getWidth());

		hlv_offerings = (HorizontalListView) view
				.findViewById(R.id.hlv_offerings);
		offeringsAdapter = new OfferingsAdapter(context);
		hlv_offerings.setAdapter(offeringsAdapter);
		// 将布局设置给Dialog
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with x and y set to zero pins the window to that corner.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		offeringsAdapter.setOnLookDetailListener(new OfferingsAdapter.OnLookDetailListener() {

			@Override
			public void lookDetail(int position) {
				// A detail tap leaves the dialog open.
				if (onChooseListener != null) {
					onChooseListener.lookDetail(position);
				}
			}

			@Override
			public void clickAllItems(int position) {
				// The dialog closes before the listener is called, and it still closes when no
				// listener is set.
				dialog.dismiss();
				if (onChooseListener != null) {
					onChooseListener.clickAllItems(position);
				}
			}
		});

	}

	public void setData(ArrayList<Offering> offeringsAll) {
		offeringsAdapter.setData(offeringsAll);

	}

	public void setOfferType(int offerType) {
		offeringsAdapter.setOfferType(offerType);
	}

	public void setOnChooseListener(OnChooseListener onChooseListener) {
		this.onChooseListener = onChooseListener;
	}

	public interface OnChooseListener {
		void lookDetail(int position);

		void clickAllItems(int position);
	}

	public ChooseOfferDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ChooseOfferDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
