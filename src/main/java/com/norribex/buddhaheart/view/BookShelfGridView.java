/*
 * Draws a repeating shelf bitmap behind a grid's children, in rows that follow the scroll
 * position. dispatchDraw starts at the first visible child's top and tiles the bitmap across the
 * width. It steps down by backgroundHeight plus paddingHeight until the bottom edge, then lets
 * GridView draw the children over it.
 */
package com.norribex.buddhaheart.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;

public class BookShelfGridView extends GridView {

    private Bitmap background;
    //每个背景的高度
    private int backgroundHeight;
    //每个背景之间的间隔
    private int paddingHeight;

    public BookShelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        background = BitmapFactory.decodeResource(res, R.drawable.bookshelf_items_bg);
        backgroundHeight = ScreenUtil.dip2px(context, 130);
        paddingHeight = ScreenUtil.dip2px(context, 42);
        this.setBackgroundResource(R.drawable.my_bookshelf_gridview_bg);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            int top = 0;

            int count = this.getChildCount();
            if (count > 0) {
                View child = getChildAt(0);
                // The first child's top goes negative when scrolled, so the shelf rows move with
                // the books; with no children, rows start at 0.
                top = child.getTop();
            }

            int backgroundWidth = background.getWidth();

            int width = this.getWidth();
            int height = this.getHeight();

            for (int y = top; y < height; ) {
                // Tiles from x=0, and the last tile may run past the right edge.
                for (int x = 0; x < width; x += backgroundWidth) {
                    canvas.drawBitmap(background, x, y, null);
                }
                y += paddingHeight;
                y += backgroundHeight;
            }
        } catch (Exception e) {
            // 绘制书架背景出错时忽略，继续绘制子View
        }
        // Kept outside the try so the children are drawn even when painting the shelf throws.
        super.dispatchDraw(canvas);
    }
}
