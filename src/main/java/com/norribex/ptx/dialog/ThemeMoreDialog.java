/*
 * Shows a full-width action sheet at the bottom of the screen for one theme, with four actions:
 * share merit, view participants, create a theme, and share the theme. Each action dismisses the
 * sheet before doing its work. The listeners capture the `themeBeads` passed to the constructor.
 * When `themeBeads` is null, the participant and share-theme actions only dismiss the sheet. When
 * a theme is given, the constructor also starts a `ThemebeadsConn` count request whose callback
 * fills the join-count badge.
 */
package com.norribex.ptx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.ThemeBeadsCountActivity;
import com.norribex.buddhaheart.activity.ThemeEstablishActivity;
import com.norribex.buddhaheart.connection.ThemebeadsConn;
import com.norribex.buddhaheart.connection.ThemebeadsConn.OnGetActUserQtyListener;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.view.ShareDialog;
import com.norribex.foyue.R;

public class ThemeMoreDialog{

	Context context;

	private Dialog dialog;
	
	private TextView tv_join_count;

	/**
	 * The sheet is shown before its child views are looked up and wired, so the buttons are live
	 * as soon as the listeners are set below.
	 */
	public ThemeMoreDialog(final Context context,final ThemeBeads themeBeads){
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.theme_option_more_dialog, null);
		dialog = new Dialog(context, R.style.ThemeBeadsDialogStyle);
		dialog.setContentView(view);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Sets the content width to the display width in pixels so the sheet spans the whole
		// screen; the height follows the layout.
		view.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(), LayoutParams.WRAP_CONTENT));
		final Window dialogWindow = dialog.getWindow();
		// LEFT|BOTTOM gravity with both offsets at 0 anchors the window flush to the bottom-left
		// corner.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		dialog.show();
		
		LinearLayout ll_merit_share = (LinearLayout) view.findViewById(R.id.ll_merit_share_more_dialog);
		LinearLayout ll_create = (LinearLayout) view.findViewById(R.id.ll_create_theme_more_option);
		LinearLayout ll_share = (LinearLayout) view.findViewById(R.id.ll_share_theme_more_option);
		FrameLayout fl_join_count = (FrameLayout) view.findViewById(R.id.fl_join_count_more_dialog);
		tv_join_count = (TextView) view.findViewById(R.id.tv_join_count_theme_option_more);
		
		ll_merit_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Builds the merit-share payload from fixed title, text and image values, and
				// passes task code "800" through unchanged to `ShareDialog`.
				String title = "念佛弹指间，一念一功德！";
				String titleContent = "我愿将诚心念佛的功德回向给...";
				String imageUrl = "http://img.example/putixin/share/bofozhu.jpg";
				ShareParam sp = new ShareParam(title,titleContent,imageUrl);
				sp.setTaskCode("800");
				ShareDialog shareDialog = new ShareDialog(context);
				shareDialog.setShareType("诚心念佛");
				shareDialog.setShareParam(sp);
			}
		});
		
		fl_join_count.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// With no theme there is nothing to count, so the tap only closes the sheet.
				if (themeBeads != null) {
					Intent intent = new Intent(context,ThemeBeadsCountActivity.class);
					intent.putExtra("themeBeads",themeBeads);
					context.startActivity(intent);
				}
			}
		});
		
		ll_create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				if(dialog != null){
					dialog.dismiss();
				}
				Intent intent = new Intent(context, ThemeEstablishActivity.class);
				context.startActivity(intent);
			}
		});

		ll_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				if(dialog != null){
					dialog.dismiss();
				}
				if(themeBeads != null){
					// The new dialog shows itself from its constructor, so no reference needs to
					// be kept here.
					new ThemeShareDialog(context, themeBeads);
				}
			}
		});
		
		if (themeBeads != null) {
			// The badge stays as the layout defines it until this callback runs; `totalQty` and
			// `DBDatetime` are ignored.
			ThemebeadsConn.getActUserQty(context,themeBeads.themeActID, new OnGetActUserQtyListener() {
				@Override
				public void getUserQty(int userQty, long totalQty, String DBDatetime) {
					if (userQty > 0) {
						tv_join_count.setVisibility(View.VISIBLE);
						// Caps the badge text: 7 shows "7", 150 shows "99+", and 0 or a negative
						// count hides the badge entirely.
						if (userQty > 99) {
							tv_join_count.setText("99+");
						} else {
							tv_join_count.setText(userQty+"");
						}
					} else {
						tv_join_count.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
