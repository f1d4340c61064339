/*
 * Draws the lyric rows around a current row, with offsetY shifting all rows vertically. offsetY is
 * 0 at rest. After a progress change it moves back to 0 through a Scroller, and during a drag it
 * follows the finger. seekTo sets currentRow from the playback time unless a drag is under way.
 * onTouchEvent handles dragging, and on release it makes the row under the center line current and
 * reports that row's time. init must run before any paint or the scroller is used.
 */
package com.norribex.buddhaheart.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.List;
import java.util.Locale;

/**
 * 歌词控件：正在播放的一行居中高亮，播放进度变化时滚动到对应行；
 * 手指上下拖动歌词时显示中线和时间，松手后通过OnSeekToListener跳到该行的时间。
 */
public class LrcView extends View implements ILrcView {

	private static final int NORMAL_COLOR = Color.parseColor("#99ffffff");
	private static final int HIGHLIGHT_COLOR = Color.parseColor("#ffd37a");
	private static final int SEEK_LINE_COLOR = Color.parseColor("#66ffffff");
	private static final float DEFAULT_TEXT_SIZE_SP = 15f;
	/**
	 * Duration in milliseconds of the row-to-row scroll animation.
	 */
	private static final int SCROLL_DURATION = 400;

	private List<LrcRow> lrcRows;
	/** 当前高亮的行 */
	private int currentRow;
	/**
	 * Multiplies the base text size; setLrcScalingFactor keeps it between 0.5 and 2.
	 */
	private float scalingFactor = 1f;

	private Paint normalPaint;
	private Paint highlightPaint;
	private Paint seekLinePaint;
	private float textSize;
	private float lineSpacing;

	/** 滚动中的竖直偏移（像素），为0时当前行正好在中间 */
	private float offsetY;
	private Scroller scroller;

	/**
	 * Becomes true once the finger has moved past touchSlop. While it is set, seekTo is ignored
	 * and the highlight follows the center line.
	 */
	private boolean dragging;
	/**
	 * During a drag, offsetY is dragStartOffset plus the distance the finger has moved from downY.
	 */
	private float downY;
	private float dragStartOffset;
	private int touchSlop;

	private OnSeekToListener onSeekToListener;

	public LrcView(Context context) {
		this(context, null);
	}

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init creates the paints and the scroller that every other method uses, which is why it
		// runs in the constructor.
		init();
	}

	@Override
	public void init() {
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		normalPaint.setColor(NORMAL_COLOR);
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setTextAlign(Paint.Align.CENTER);
		highlightPaint.setColor(HIGHLIGHT_COLOR);
		seekLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		seekLinePaint.setColor(SEEK_LINE_COLOR);
		seekLinePaint.setTextAlign(Paint.Align.LEFT);
		// Must come after the paints are created, because it sets their sizes.
		applyTextSize();
	}

	private void applyTextSize() {
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP * scalingFactor,
				getResources().getDisplayMetrics());
		// A row is therefore 1.9 times the text size high; at 15sp this is 28.5sp per row.
		lineSpacing = textSize * 0.9f;
		normalPaint.setTextSize(textSize);
		highlightPaint.setTextSize(textSize);
		// The time label on the seek line is drawn at three quarters of the lyric size.
		seekLinePaint.setTextSize(textSize * 0.75f);
	}

	private float getRowHeight() {
		return textSize + lineSpacing;
	}

	public void setOnSeekToListener(OnSeekToListener listener) {
		onSeekToListener = listener;
	}

	@Override
	public void setLrcRows(List<LrcRow> lrcRows) {
		this.lrcRows = lrcRows;
		// A new list starts again at the first row and stops any running scroll, so an offset left
		// from the old list is not applied.
		currentRow = 0;
		offsetY = 0;
		scroller.forceFinished(true);
		invalidate();
	}

	@Override
	public void reset() {
		lrcRows = null;
		currentRow = 0;
		offsetY = 0;
		// Also clears dragging, so a reset in the middle of a drag does not leave drag mode on.
		dragging = false;
		scroller.forceFinished(true);
		invalidate();
	}

	/**
	 * 按播放进度（毫秒）找到该显示的行。用户拖动歌词时不跟随。
	 *
	 * @param progress 播放位置，毫秒
	 * @param fromSeekBar 来自进度条
	 * @param fromUser 是用户拖动进度条：直接跳到该行，否则滚动过去
	 */
	@Override
	public void seekTo(int progress, boolean fromSeekBar, boolean fromUser) {
		// Ignored while dragging, so playback does not move the rows under the finger.
		if (lrcRows == null || lrcRows.isEmpty() || dragging) {
			return;
		}
		int row = findRow(progress);
		// If the row stays the same, any scroll already running continues.
		if (row == currentRow) {
			return;
		}
		// A seek by the user jumps: the scroll stops and the new row is drawn centered at once.
		if (fromUser) {
			scroller.forceFinished(true);
			offsetY = 0;
		} else {
			// 从旧行的位置滚到新行
			float start = offsetY + (row - currentRow) * getRowHeight();
			// Example: currentRow 3, new row 5, row height 50 and offsetY 0 give start 100, so the
			// old row stays at the center while the Scroller moves offsetY from 100 to 0 in 400
			// ms. Any offset left from an unfinished scroll is added in, so the motion starts from
			// where the rows are currently drawn.
			scroller.forceFinished(true);
			scroller.startScroll(0, Math.round(start), 0, -Math.round(start), SCROLL_DURATION);
			offsetY = start;
		}
		currentRow = row;
		invalidate();
	}

	/** 开始时间不大于progress的最后一行 */
	private int findRow(long progress) {
		// Rows must be sorted by time, and progress before the first row gives 0. Example: times
		// 0, 5000 and 9000 with progress 7000 give row 1.
		int row = 0;
		for (int i = 0; i < lrcRows.size(); i++) {
			if (lrcRows.get(i).time <= progress) {
				row = i;
			} else {
				break;
			}
		}
		return row;
	}

	@Override
	public void setLrcScalingFactor(float lrcScalingFactor) {
		// Example: 3 is clamped to 2, which gives 30sp text, and 0.2 becomes 0.5.
		scalingFactor = Math.max(0.5f, Math.min(2f, lrcScalingFactor));
		applyTextSize();
		invalidate();
	}

	@Override
	public void computeScroll() {
		// The view calls this while drawing. As long as the Scroller is running, offsetY takes its
		// current value and postInvalidate asks for the next frame.
		if (scroller.computeScrollOffset()) {
			offsetY = scroller.getCurrY();
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn until layout has given the view a size.
		if (width == 0 || height == 0) {
			return;
		}
		// In the baseline shift below, ascent is negative and descent is positive, so half their
		// negated sum moves the baseline down until the middle of the glyphs sits on y.
		float centerX = width / 2f;
		// 文字基线：让文字竖直居中于行
		float baseLineShift = -(normalPaint.descent() + normalPaint.ascent()) / 2;
		float centerY = height / 2f;
		if (lrcRows == null || lrcRows.isEmpty()) {
			canvas.drawText("暂无歌词", centerX, centerY + baseLineShift, normalPaint);
			return;
		}
		float rowHeight = getRowHeight();
		// While dragging, the highlight follows the row under the center line rather than the
		// playing row.
		int highlightRow = dragging ? getRowAtCenter() : currentRow;
		for (int i = 0; i < lrcRows.size(); i++) {
			// Row i is drawn i - currentRow rows away from the center, shifted by offsetY.
			float y = centerY + (i - currentRow) * rowHeight + offsetY;
			// Rows more than one row height outside the view are skipped.
			if (y < -rowHeight || y > height + rowHeight) {
				continue;
			}
			String text = lrcRows.get(i).content;
			// A row with null text is not drawn but still keeps its slot.
			if (text == null) {
				continue;
			}
			Paint paint = i == highlightRow ? highlightPaint : normalPaint;
			canvas.drawText(text, centerX, y + baseLineShift, paint);
		}
		if (dragging) {
			canvas.drawLine(0, centerY, width, centerY, seekLinePaint);
			// The time is drawn at the left edge just above the line, using the seek paint's
			// descent to keep it clear of the line.
			canvas.drawText(formatTime(lrcRows.get(highlightRow).time), 0, centerY - seekLinePaint.descent(), seekLinePaint);
		}
	}

	/** 拖动时位于中线的行 */
	private int getRowAtCenter() {
		// A positive offsetY moves the rows down, so earlier rows reach the center. Example:
		// currentRow 4, offsetY 120 and row height 50 give 4 - round(2.4) = 2, and the result is
		// clamped to the row range.
		int row = currentRow - Math.round(offsetY / getRowHeight());
		return Math.max(0, Math.min(lrcRows.size() - 1, row));
	}

	private static String formatTime(long time) {
		// Drops the milliseconds. Example: 75000 gives 01:15. Minutes are not capped at 59, so
		// 3600000 gives 60:00.
		long seconds = time / 1000;
		return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (lrcRows == null || lrcRows.isEmpty()) {
			// With no rows to show, touches go to the default View handling.
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragStartOffset = offsetY;
			// Returning true claims the gesture, so the later move and up events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// The drag only starts after the finger passes touchSlop, so a tap does not move the
			// rows.
			if (!dragging && Math.abs(dy) > touchSlop) {
				dragging = true;
				scroller.forceFinished(true);
				// Resetting the starting point here avoids a jump by the slop distance when the
				// drag begins.
				dragStartOffset = offsetY;
				downY = event.getY();
				dy = 0;
				if (getParent() != null) {
					// Stops a scrolling parent from taking over the vertical gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				float rowHeight = getRowHeight();
				// 不能拖出首行和末行
				float max = currentRow * rowHeight;
				// max puts the first row at the center and min puts the last row there. Example:
				// 10 rows, currentRow 3 and row height 50 give a range of -300 to 150.
				float min = -(lrcRows.size() - 1 - currentRow) * rowHeight;
				offsetY = Math.max(min, Math.min(max, dragStartOffset + dy));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// The chosen row becomes current with no offset, so the view snaps to it.
				int row = getRowAtCenter();
				dragging = false;
				currentRow = row;
				offsetY = 0;
				invalidate();
				// Only a real release seeks; a cancel keeps the new row but reports nothing.
				if (event.getActionMasked() == MotionEvent.ACTION_UP && onSeekToListener != null) {
					onSeekToListener.onSeekTo((int) lrcRows.get(row).time);
				}
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * 拖动歌词选定时间后的回调
	 */
	public interface OnSeekToListener {
		/**
		 * Receives the chosen row's start time in milliseconds, cast from long to int.
		 */
		void onSeekTo(int progress);
	}
}
