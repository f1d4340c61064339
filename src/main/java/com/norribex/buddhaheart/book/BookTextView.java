/*
 * Draws the book name as a small grey header line over a TextView. The constructor sets up the
 * name paint and converts the margins through ScreenUtil. onDraw lets TextView paint its own text
 * first, then drawBookName overlays the name on top.
 */
package com.norribex.buddhaheart.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.ScreenUtil;

/**
 * 阅读界面文本控件
 * 实现绘制经典名字
 */
public class BookTextView extends TextView {
    /** 左右边距 */
    private int marginWidth = 40;
    /** 顶部边距 */
    private int marginTop = 55;
    /** 经典名字 */
    private String bookName;
    /** 经典名字颜色 */
    private int bookNameColor = Color.parseColor("#999999");
    /** 经典名字画笔 */
    private Paint bookNamePaint;

    public BookTextView(Context context, String bookName) {
        super(context);
        this.bookName = bookName;

        // 经典名字初始化 --------------
        bookNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bookNamePaint.setTextAlign(Paint.Align.LEFT);
        // 字号按sp换算
        bookNamePaint.setTextSize(ScreenUtil.sp2px(context, 13));
        bookNamePaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        bookNamePaint.setColor(this.bookNameColor);

        // 边距按dp换算
        marginWidth = ScreenUtil.dip2px(context, 20);
        // These converted values replace the field defaults of 40 and 55, which are never used for
        // drawing.
        marginTop = ScreenUtil.dip2px(context, 28);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBookName(canvas);
    }

    /**
     * 设置经典名字颜色
     * 
     * @param bookNameColor 经典名字颜色
     */
    public void setBookNameColor(int bookNameColor) {
        this.bookNameColor = bookNameColor;
        // No invalidate is called here, so the new colour appears on the next redraw.
        this.bookNamePaint.setColor(this.bookNameColor);
    }

    private void drawBookName(Canvas canvas) {
        if (bookName == null) {
            return;
        }

        int bookNameWidth = (int) bookNamePaint.measureText(bookName) + 1;
        // A name wider than the view is skipped entirely, not clipped, and a null name is skipped
        // too.
        if (bookNameWidth > getWidth()) {
            return;
        }

        // The baseline sits 20 raw pixels above the converted top margin, and x starts at the
        // converted side margin.
        canvas.drawText(bookName, marginWidth, marginTop - 20, bookNamePaint);
    }
}
