package com.norribex.buddhaheart.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norribex.buddhaheart.entiy.ArticleImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of up to nine square article images (children made in code): four images in two rows of
 * two, otherwise rows of three. The grid is as wide as the screen less getPaddingWidth() dp (the
 * room the article row keeps around its text). A tap on an image reports its index.
 */
public class NineGridlayout extends ViewGroup {

	private static final int MAX_IMAGES = 9;
	/** Default room (dp) beside the grid in an article row: head image and margins. */
	private static final int DEFAULT_PADDING_WIDTH_DP = 70;
	private static final int GAP_DP = 4;

	private int paddingWidth = DEFAULT_PADDING_WIDTH_DP;
	private int gap;
	private int columns = 3;
	private int rows = 0;
	private int cellSize = 0;
	private ArrayList<ArticleImage> imagesData;
	private OnItemsClickListener onItemsClickListener;

	public NineGridlayout(Context context) {
		super(context);
		init();
	}

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		gap = dp(GAP_DP);
	}

	/** The room (dp) kept beside the grid, also used by callers to size single images. */
	public int getPaddingWidth() {
		return paddingWidth;
	}

	public void setPaddingWidth(int paddingWidth) {
		this.paddingWidth = paddingWidth;
		requestLayout();
	}

	public void setOnItemsClickListener(OnItemsClickListener onItemsClickListener) {
		this.onItemsClickListener = onItemsClickListener;
	}

	void onImageClick(int position) {
		if (onItemsClickListener != null) {
			onItemsClickListener.onItemsClick(position);
		}
	}

	public void setImagesData(ArrayList<ArticleImage> images) {
		imagesData = images;
		int count = images == null ? 0 : Math.min(images.size(), MAX_IMAGES);
		if (count == 4) {
			columns = 2;
		} else {
			columns = Math.max(1, Math.min(count, 3));
		}
		rows = count == 0 ? 0 : (count + columns - 1) / columns;

		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		while (getChildCount() < count) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(Color.parseColor("#EEEEEE"));
			final int index = getChildCount();
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(index);
				}
			});
			addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		for (int i = 0; i < count; i++) {
			ImageView imageView = (ImageView) getChildAt(i);
			imageView.setImageDrawable(null);
			String url = imagesData.get(i).getUrl();
			if (url != null && imageLoader.isInited()) {
				imageLoader.displayImage(url, imageView);
			}
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int available = getResources().getDisplayMetrics().widthPixels - dp(paddingWidth);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			available = Math.min(available, MeasureSpec.getSize(widthMeasureSpec));
		}
		available -= getPaddingLeft() + getPaddingRight();
		cellSize = Math.max(0, (available - 2 * gap) / 3);
		int childSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
		int width = getChildCount() == 0 ? 0 : columns * cellSize + (columns - 1) * gap;
		int height = rows == 0 ? 0 : rows * cellSize + (rows - 1) * gap;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			int row = i / columns;
			int column = i % columns;
			int left = getPaddingLeft() + column * (cellSize + gap);
			int top = getPaddingTop() + row * (cellSize + gap);
			getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
		}
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface OnItemsClickListener {
		/** @param position index of the tapped image in the list given to setImagesData */
		void onItemsClick(int position);
	}
}
