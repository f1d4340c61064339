package com.norribex.buddhaheart.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ActionSheetDialog.OnSheetItemClickListener;
import com.norribex.buddhaheart.view.ActionSheetDialog.SheetItemColor;

/**
 * Shared dialogs: the photo source choice and a plain progress dialog.
 */
public class DialogUtils {

	/**
	 * Lets the user take a photo (saved as Constans.MAIN_PATH + photoSaveName, request code 2)
	 * or pick one from the album (request code 1). context must be the Activity that receives
	 * the result.
	 */
	public static void createChooseImage(final Context context, final String photoSaveName) {
		new ActionSheetDialog(context).builder().setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						try {
							ImageTools.getImageFromCamare((Activity) context, photoSaveName);
						} catch (Exception e) {
							ToastUtils.showShot(context, "请检查您的相机");
						}
					}
				})
				.addSheetItem("从相册选择", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						try {
							ImageTools.getImageFromAlbum((Activity) context);
						} catch (Exception e) {
							ToastUtils.showShot(context, "请检查您的相册");
						}
					}
				}).show();
	}

	public static ProgressDialog showProcess(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
