/*
 * Lets the user pick a cover image from the camera or the gallery, crop it, and show it, with the
 * cropped file exposed through getFile. initView reads the launching activity's intent for an
 * existing image URL and a mode flag, shows that image or a default drawable, and wires two tap
 * targets that start the camera or album request. Results come back through onActivityResult: a
 * picked or captured image is sent to a crop step whose output goes to a newly created file, and
 * the crop result then shows that file. onAttach must run before onCreateView because initView and
 * the result handler use the stored activity.
 */
package com.norribex.buddhaheart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.ImageTools;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SelfSetCoverFragment extends Fragment {
	/* 封面文件 */
	private File file;
	/**
	 * Read from the intent with a default of true, so a missing extra means the default mode;
	 * false switches to the community height and cover drawable.
	 */
	private boolean isEstablish;
	private ImageView iv_self_set_cover;
	/**
	 * Set by the pick and capture branches as the crop output target; the crop branch shows it
	 * only when it is non-null.
	 */
	private Uri imagePathUri;
	/**
	 * Timestamped name chosen on the camera tap; the capture branch rebuilds the file path from
	 * Constans.MAIN_PATH plus this name, so it must still hold the same value when the result
	 * arrives.
	 */
	private String photoSaveName;
	private Activity activity;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.self_set_cover, null);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	private void initView(View view) {
		Intent intent = activity.getIntent();
		String backgroundImageUrl = intent.getStringExtra("backgroundImageUrl");
		isEstablish = intent.getBooleanExtra("isEstablish", true);
		iv_self_set_cover = (ImageView) view
				.findViewById(R.id.iv_self_set_cover);
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions imageOption = Constans.IMAGE_OPTION;
		// Runs after iv_self_set_cover is found, since setCommunity changes that view's layout
		// params.
		if (!isEstablish) {
			setCommunity();
		}
		// With no URL the default image depends on the mode: one drawable for the default mode,
		// another for the community mode.
		if (Utils.isNullString(backgroundImageUrl)) {
			if (isEstablish) {
				iv_self_set_cover.setImageResource(R.drawable.dragleft_defalut_bg);
			}else {
				iv_self_set_cover.setImageResource(R.drawable.community_cover_bg);

			}
		} else {
			imageLoader.displayImage(backgroundImageUrl, iv_self_set_cover,
					imageOption);
		}
		RelativeLayout rl_take_photo = (RelativeLayout) view
				.findViewById(R.id.rl_take_photo);
		RelativeLayout rl_take_album = (RelativeLayout) view
				.findViewById(R.id.rl_take_album);
		rl_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					photoSaveName = String.valueOf(System.currentTimeMillis())
							+ ".jpg";
					ImageTools.getImageFromCamare(activity, photoSaveName);
				} catch (Exception e) {
					ToastUtils.showShot(activity, "请检查您的相机");
				}

			}
		});
		rl_take_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					ImageTools.getImageFromAlbum(activity);
				} catch (Exception e) {
					ToastUtils.showShot(activity, "请检查您的相册");
				}
			}
		});
	}

	private void setCommunity() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 190 dp is converted to pixels for this screen's density; the width still matches the
		// parent.
		int height = ScreenUtil.dip2px(activity, 190);
		params.height = height;
		iv_self_set_cover.setLayoutParams(params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip every branch, but super is still called below.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Branch 1 uses the URI in the returned intent; it first creates the crop output
				// file, then hands the picked image to startPhotoZoom with 480 and 300.
				if (data != null) {
					file = ImageTools.createImagePathUri(activity);
					imagePathUri = Uri.fromFile(file);
					Uri uri = data.getData();
					if (uri != null) {
						// From API 19 on, the picked URI is resolved to a file path, that file is
						// copied into the output file, and a file URI replaces the original one.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							String path = ImageTools.getPathByUri(activity, uri);
							File myFile = new File(path);
							MyFileUtils.copyfile(myFile, file, true);
							uri = Uri.fromFile(myFile);
						}
						ImageTools.startPhotoZoom(activity, uri, 480, 300,
								imagePathUri);
					}
				}
				break;
			case 2:
				// 调用相机拍照
				File temp = new File(new StringBuilder(
						String.valueOf(Constans.MAIN_PATH)).append(photoSaveName)
						.toString());
				// The capture branch needs no returned data: the photo is found by the saved name,
				// and a new output file is created for the crop.
				file = ImageTools.createImagePathUri(activity);
				imagePathUri = Uri.fromFile(file);
				ImageTools.startPhotoZoom(activity, Uri.fromFile(temp),
						480, 300, imagePathUri);

				break;
			case 3:
				if (data != null) {
					// The crop branch shows the file written to imagePathUri, which the pick or
					// capture branch set before the crop started.
					if (imagePathUri != null) {
						iv_self_set_cover.setImageURI(imagePathUri);
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Null until a pick or capture result has arrived; it is set before cropping finishes, so it
	 * can name a file whose crop result has not yet come back.
	 */
	public File getFile() {
		return file;
	}
}
