/*
 * Shows the user's recommendation link as a QR code and lets them share or copy it. onCreate
 * requests the link from RecomConn; on success it is kept in titleUrl and drawn into the ImageView
 * through QRImageUtils, and the share and copy handlers read that same field.
 */
package com.norribex.buddhaheart.temp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.connection.RecomConn;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.QRImageUtils;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;

/** 
* @ClassName: QRCodeActivity 
* @Description: 二维码
 */
public class QRCodeActivity extends BaseActivity {

	/**
	 * Stays null until the request succeeds, so onShare and onCopy do nothing before then or after
	 * a failure.
	 */
	private String titleUrl;
	private QRImageUtils qrImageUtils;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_qrcode);
		ImageView iv_QRcode = (ImageView) findViewById(R.id.iv_QRcode);
		qrImageUtils = new QRImageUtils(iv_QRcode);
		//生成推荐页面的URl
		RecomConn.getRecommendUrl(context, new RecomConn.GetRecommendUrlListener() {
			
			@Override
			public void onSuccess(String titleUrl) {
				QRCodeActivity.this.titleUrl = titleUrl;
				qrImageUtils.createQRImage(titleUrl);
			}
			
			// A failure leaves titleUrl null and the image empty, with no message shown.
			@Override
			public void onFail(int errorCode) {
				
			}
		});
	}

	/**
	 * 返回
	 * @param v
	 */
	public void onBack(View v) {
		finish();
	}

	/**
	 * 分享
	 * @param v
	 */
	public void onShare(View v) {
		if (titleUrl != null) {
			ShareUtils shareUtils = new ShareUtils(this);
			String imageUrl = "http://img.example/cp/logo.png";
			String title = "最全面的佛学共修APP平台：礼佛，念佛，禅修，佛经，佛乐。万人在线交流。邀您加入！免费下载！";
			String content = "最全面的佛学共修APP平台：礼佛，念佛，禅修，佛经，佛乐。万人在线交流。邀您加入！免费下载！";
			// The link goes in as the share URL; title and content carry the same text.
			ShareParam sp = new ShareParam(title, titleUrl, content, imageUrl);
			shareUtils.shareApp(sp);
		}
	}


	/**
	 * 复制
	 * @param v
	 */
	public void onCopy(View v) {
		if (titleUrl != null) {
			CommomUtils.setCopyText(this, titleUrl);
			ToastUtils.showShot(this, "链接已经复制到剪贴板");
		}
	}
}
