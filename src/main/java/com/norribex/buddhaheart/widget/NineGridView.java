package com.norribex.buddhaheart.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The nine-image grid of an article's detail page; the same grid as {@link NineGridlayout}, with
 * the room beside it set by the page (setPaddingWidth) and its own click listener type.
 */
public class NineGridView extends NineGridlayout {

	private OnItemsClickListener onItemsClickListener;

	public NineGridView(Context context) {
		super(context);
	}

	public NineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemsClickListener(OnItemsClickListener onItemsClickListener) {
		this.onItemsClickListener = onItemsClickListener;
	}

	@Override
	void onImageClick(int position) {
		super.onImageClick(position);
		if (onItemsClickListener != null) {
			onItemsClickListener.onItemsClick(position);
		}
	}

	public interface OnItemsClickListener {
		/** @param position index of the tapped image in the list given to setImagesData */
		void onItemsClick(int position);
	}
}
