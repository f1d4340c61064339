/*
 * Builds a bottom sheet in code instead of inflating a layout. builder() must run first, because
 * it creates the title, cancel row, item container and Dialog that every setter and show() use.
 * addSheetItem calls only record SheetItems in a list. show() turns them into rows, so items and a
 * title can be added in any order before it. Every way the dialog closes, whether by the cancel
 * row, an item or outside touch, goes through the dismiss listener, which forwards to
 * onDialogDismiss.
 */
package com.norribex.buddhaheart.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norribex.foyue.R;
import com.norribex.ptx.entiy.ArticleKind;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom action sheet: an optional title, a list of items and a cancel row. Each item calls its
 * listener with its 1-based place in the sheet and then closes the sheet. Built in code:
 * new ActionSheetDialog(ctx).builder().addSheetItem(...).show().
 */
public class ActionSheetDialog {

	/** More items than this make the item list scroll. */
	private static final int MAX_VISIBLE_ITEMS = 7;
	/**
	 * Height of each item row and of the cancel row, converted to pixels by dp().
	 */
	private static final int ITEM_HEIGHT_DP = 48;

	private Context context;
	private Dialog dialog;
	private TextView tv_title;
	private TextView tv_cancel;
	private LinearLayout ll_content;
	private ScrollView sv_content;
	private boolean showTitle = false;
	/**
	 * Stays null until the first addSheetItem; the insertion order fixes each item's reported
	 * index.
	 */
	private List<SheetItem> sheetItemList;
	private DisplayMetrics metrics;
	private OnDialogDismiss onDialogDismiss;

	public ActionSheetDialog(Context context) {
		this.context = context;
		// Read once and reused for the full-width minimum, dp conversion and the half-screen
		// height of a long list.
		metrics = context.getResources().getDisplayMetrics();
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Keeps the sheet screen-wide even when all texts are short; the window width is also set
		// to MATCH_PARENT further down.
		root.setMinimumWidth(metrics.widthPixels);
		int pad = dp(8);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		root.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		tv_title = new TextView(context);
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setTextColor(Color.parseColor("#8F8F8F"));
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv_title.setPadding(pad, dp(12), pad, dp(12));
		// Hidden until setTitle, so an untitled sheet starts directly with its first item.
		tv_title.setVisibility(View.GONE);
		box.addView(tv_title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		sv_content = new ScrollView(context);
		ll_content = new LinearLayout(context);
		ll_content.setOrientation(LinearLayout.VERTICAL);
		sv_content.addView(ll_content, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT,
				ScrollView.LayoutParams.WRAP_CONTENT));
		box.addView(sv_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		tv_cancel = new TextView(context);
		tv_cancel.setText("取消");
		tv_cancel.setGravity(Gravity.CENTER);
		tv_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_cancel.setTextColor(Color.parseColor(SheetItemColor.Blue.getName()));
		tv_cancel.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(ITEM_HEIGHT_DP));
		cancelLp.topMargin = pad;
		// Added to root rather than box, so cancel sits as a separate white block below the items,
		// with a pad-sized gap.
		root.addView(tv_cancel, cancelLp);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing here also triggers the OnDismissListener below, so cancel reaches
				// onDialogDismiss as well.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(root);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (onDialogDismiss != null) {
					onDialogDismiss.onDissmiss();
				}
			}
		});
		Window window = dialog.getWindow();
		if (window != null) {
			// Anchors the dialog to the bottom-left with no offset; together with the transparent
			// background only root's white blocks show.
			window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0;
			lp.y = 0;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		// Also makes setSheetItems draw a divider above the first item, separating it from the
		// title.
		showTitle = true;
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog setCancelTextColor(int color) {
		tv_cancel.setTextColor(color);
		return this;
	}

	public ActionSheetDialog setOnDialogDismiss(OnDialogDismiss onDialogDismiss) {
		this.onDialogDismiss = onDialogDismiss;
		return this;
	}

	/**
	 * One item; a null colour means blue.
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		// Duplicate texts are allowed; each becomes its own row with its own index.
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * One item per string, all with the same listener, which gets each item's 1-based place.
	 */
	public ActionSheetDialog addSheetItem(String[] strItems, SheetItemColor color,
			OnSheetItemClickListener listener) {
		if (strItems != null) {
			for (int i = 0; i < strItems.length; i++) {
				// Indices count across the whole sheet: after two single items, this array's first
				// string is reported as 3.
				addSheetItem(strItems[i], color, listener);
			}
		}
		return this;
	}

	public ActionSheetDialog addSheetItem(ArrayList<String> strItems, SheetItemColor color,
			OnSheetItemClickListener listener) {
		if (strItems != null) {
			for (int i = 0; i < strItems.size(); i++) {
				addSheetItem(strItems.get(i), color, listener);
			}
		}
		return this;
	}

	/**
	 * One item per article kind; the kind whose type equals currentType is shown in red, the
	 * others in blue.
	 */
	public ActionSheetDialog addSheetItem(ArrayList<ArticleKind> kinds, int currentType,
			OnSheetItemClickListener listener) {
		if (kinds != null) {
			for (int i = 0; i < kinds.size(); i++) {
				ArticleKind kind = kinds.get(i);
				// Only an exact kindType match turns red; if none matches, every row is blue.
				SheetItemColor color = kind.kindType == currentType ? SheetItemColor.Red
						: SheetItemColor.Blue;
				addSheetItem(kind.kindName, color, listener);
			}
		}
		return this;
	}

	private void setSheetItems() {
		// With no items the sheet shows just the title (if set) and the cancel row.
		if (sheetItemList == null || sheetItemList.size() <= 0) {
			return;
		}
		int size = sheetItemList.size();
		// Beyond seven rows the list is capped at half the screen and scrolls: with 1920 px height
		// it becomes 960 px tall. Seven rows or fewer keep WRAP_CONTENT.
		if (size > MAX_VISIBLE_ITEMS) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sv_content.getLayoutParams();
			lp.height = metrics.heightPixels / 2;
			sv_content.setLayoutParams(lp);
		}
		// Clears rows from an earlier show(), so showing the same sheet again does not duplicate
		// them.
		ll_content.removeAllViews();
		for (int i = 1; i <= size; i++) {
			// Final copy for the click listener; starting at 1 makes the reported index 1-based.
			final int index = i;
			SheetItem sheetItem = sheetItemList.get(i - 1);
			final OnSheetItemClickListener listener = sheetItem.itemClickListener;

			// A 1 px divider goes between rows, and above the first row only when a title precedes
			// it.
			if (i > 1 || showTitle) {
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#DDDDDD"));
				ll_content.addView(line, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setGravity(Gravity.CENTER);
			SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
			textView.setTextColor(Color.parseColor(color.getName()));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(index);
					}
					// Runs after the listener and on every item click, even when the item has no
					// listener.
					dialog.dismiss();
				}
			});
			ll_content.addView(textView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dp(ITEM_HEIGHT_DP)));
		}
	}

	public void show() {
		// Rows are built here, not in builder(), so everything added or set before show() is
		// included.
		setSheetItems();
		dialog.show();
	}

	private int dp(float value) {
		// Rounds to the nearest pixel: 48 dp at density 2.0 gives 96 px, at 1.5 gives 72 px.
		return (int) (value * metrics.density + 0.5f);
	}

	public interface OnSheetItemClickListener {
		/** which counts from 1 in the order the items were added. */
		void onClick(int which);
	}

	public interface OnDialogDismiss {
		void onDissmiss();
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E"), Black("#333333");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		/** The colour as a "#RRGGBB" string for Color.parseColor. */
		public String getName() {
			return name;
		}
	}
}
