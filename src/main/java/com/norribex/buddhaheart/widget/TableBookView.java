/*
 * Lays out a copybook grid in which each line of up to hangMaxNum characters is a pair of
 * horizontal rows: an upper row showing the model characters of bookContent and a lower row of
 * boxes for the characters the user writes. initView sizes square cells from the screen width and
 * works out how many row pairs fit in the height (maxLine), which callers can read to split text
 * into pages. setView rebuilds the grid and can restore earlier writing. upateData then fills one
 * box at a time, greys the matching model character and either advances currentInputPosition or,
 * at the last character, calls OnPageListener. textViews and editTexts are parallel lists indexed
 * by character position.
 */
package com.norribex.buddhaheart.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 字帖书写界面
 */
public class TableBookView extends LinearLayout {

	public interface OnPageListener {
		void onNextPage();
	}

	/**
	 * Called from upateData when the last box is filled, if page turning was requested.
	 */
	private OnPageListener onPageListener;
	private Display display;
	private int maxLine = 0;
	private int hangMaxNum = 13;
	private int tableWidth;
	private int tableHeight;
	private int everyProduceHeight = 0;
	private int padding = 4;
	private ArrayList<TextView> editTexts;
	private ArrayList<TextView> textViews;
	private String bookContent;
	private int texColor = Color.BLACK;

	private int tableCount = 0;
	
	/**
	 * Index into editTexts of the next box to fill; equals the number of restored characters after
	 * setView.
	 */
	private int currentInputPosition = 0;// 用户当前正在输入的内容的位置
	
	private int totalCount = 0;//总字数

	private Handler handler = new Handler();

	Context context;
	public TableBookView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public TableBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	/**
	 * Must run after initView has set tableWidth and tableHeight, which the constructors ensure;
	 * refreshView first discards any previous grid so the view can be reused for a new page.
	 */
	public void setView(Context context, String bookContent, String hasWriteContent) {
		this.bookContent = bookContent;
		totalCount = bookContent.length();
		refreshView();
		// One params object is shared by every row: height one cell, top margin of padding pixels.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, tableHeight);
		lp.setMargins(0, padding, 0, 0);
		// Rounds the row count up, e.g. 30 characters at 13 per row give 2 full rows plus a
		// remainder of 4, so 3 rows of 13, 13 and 4 cells.
		int realLine = bookContent.length() / hangMaxNum;// 一共多少行字
		int resultNum = bookContent.length() % hangMaxNum;
		if (resultNum != 0) {// 如果是最后一行中不满hangMaxNum个字的行
			realLine++;
		}
		for (int i = 0; i < realLine; i++) {
			LinearLayout linearText = new LinearLayout(context);
			linearText.setLayoutParams(lp);
			linearText.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout linearEdit = new LinearLayout(context);
			linearEdit.setLayoutParams(lp);
			linearEdit.setOrientation(LinearLayout.HORIZONTAL);
			if (resultNum != 0) {
				if (i == realLine - 1) {
					for (int j = 0; j < resultNum; j++) {
						produceTableView(context,linearText,linearEdit);
					}
				} else {
					for (int j = 0; j < hangMaxNum; j++) {
						produceTableView(context,linearText,linearEdit);
					}
				}
			} else {
				for (int j = 0; j < hangMaxNum; j++) {
					produceTableView(context,linearText,linearEdit);
				}
			}
			addView(linearText);
			addView(linearEdit);
		}
		// One cell was made per character, so textViews has bookContent.length() entries and each
		// gets one UTF-16 unit of the text.
		for (int i = 0; i < textViews.size(); i++) {
			textViews.get(i).setText(bookContent.substring(i, i + 1));
		}
		
		// Restores earlier progress; hasWriteContent must be no longer than bookContent, since
		// each of its characters goes into the box at the same index.
		if (hasWriteContent != null) {
			currentInputPosition = hasWriteContent.length();
			for (int i = 0; i < hasWriteContent.length(); i++) {
				editTexts.get(i).setText(hasWriteContent.substring(i, i+1));
				textViews.get(i).setTextColor(Color.GRAY);
			}
		}
		postInvalidate();
	}

	private void produceTableView(Context context,LinearLayout linearText,LinearLayout linearEdit){
		// Shared by the model cell and the writing box so both columns line up, each cell
		// tableWidth wide with a 1 px gap on either side.
		LayoutParams lp2 = new LayoutParams(tableWidth, LayoutParams.FILL_PARENT);
		lp2.setMargins(1, 0, 1, 0);
		lp2.gravity = Gravity.CENTER;
		TextView tv = new TextView(context);
		tv.setLayoutParams(lp2);
		tv.setTextColor(texColor);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine();
		linearText.addView(tv);
		textViews.add(tv);
		final TextView et = new TextView(context);
		et.setLayoutParams(lp2);
		et.setTextColor(texColor);
		et.setSingleLine(true);
		et.setGravity(Gravity.CENTER);
		et.setBackgroundResource(R.drawable.write_book_every_table_bg);
		et.setPadding(0, 0, 0, 0);
		// The tag stores the cell's running index, matching its position in both lists.
		et.setTag(tableCount);
		linearEdit.addView(et);
		editTexts.add(et);
		tableCount++;
	}
	
	/**
	 * 
	 * @param characters
	 *            识别出来的单个字
	 * @param currentInputPosition
	 *            当前输入内容的位置，此即为 editTexts 的下标
	 * @param isTurnPage
	 *            输完最后一个字时是否翻页
	 */

	public void upateData(final String characters, int currentInputPosition, boolean isTurnPage) {
		
		textViews.get(currentInputPosition).setTextColor(Color.GRAY);
		TextView et = editTexts.get(currentInputPosition);
		et.setTextColor(Color.BLACK);
		et.setText(characters);
		// True at or past the final index, e.g. with totalCount 30, index 29 is the last box.
		if (currentInputPosition >= totalCount - 1) {// 如果是最后一个内容输完了
			
			if (onPageListener != null && isTurnPage) {
				onPageListener.onNextPage();
			}
			
			handler.postDelayed(new Runnable() {
				public void run() {
				}
			}, 50);
			
		} else if (currentInputPosition < totalCount - 1) {// 输入内容还没有完

			this.currentInputPosition++;
		} 
	}

	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		Bitmap table_block_input = BitmapFactory.decodeResource(getResources(), R.drawable.table_block_input);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// 扣除四周固定部分后剩给田字格的高度和宽度
		int baseHeight = screenHeight - (int) (dp2px(context, 55) * 2) - (int) dp2px(context, 50) - table_block_input.getHeight();
		// Width left after 15 dp on each side and 1 dp for each of the 12 gaps between 13 cells;
		// e.g. 1080 px at density 3 gives 1080 - 91 - 42 = 947, so cells are 947 / 13 = 72 px
		// square.
		int baseWidth = screenWidth - (int) (dp2px(context, 15) * 2) - (int) (dp2px(context, 1) * (hangMaxNum - 1));
		tableWidth = baseWidth / hangMaxNum;
		tableHeight = tableWidth;
		padding = (int) (ScreenUtil.getScreenDensity(context) * 4);
		// One text line uses two rows, each a cell high plus its top margin, so maxLine counts
		// whole line pairs that fit.
		everyProduceHeight = (tableHeight + padding) * 2;
		maxLine = baseHeight / everyProduceHeight;
	}

	public static float dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 so that callers casting to int round to the nearest pixel.
		return dpValue * scale + 0.5f;
	}

	public int getMaxLine() {
		return maxLine;
	}

	public int getHangMaxNum() {
		return hangMaxNum;
	}

	/**
	 * Fresh lists and a reset index and counter keep tags and positions starting at zero for the
	 * new grid.
	 */
	private void refreshView() {
		textViews = new ArrayList<TextView>();
		editTexts = new ArrayList<TextView>();
		removeAllViews();
		tableCount = 0;
		currentInputPosition = 0;
	}
	
	public void setOnPageListener(OnPageListener onPageListener) {
		this.onPageListener = onPageListener;
	}
	
	public int getCurrentInputPosition() {
		return currentInputPosition;
	}

	public void setCurrentInputPosition(int currentInputPosition) {
		this.currentInputPosition = currentInputPosition;
	}
	
	public String getBookContent() {
		return bookContent;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
}
