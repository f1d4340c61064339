/*
 * Draws a book-cover bitmap with the title written vertically in two columns, right column first.
 * initView decodes the default cover, keeps its size, and scales the text size and offsets by
 * screen density. onDraw paints the bitmap and then one character per row. The background setters
 * swap the bitmap and redraw, while setText only stores the title for the next draw.
 */
package com.norribex.buddhaheart.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;

public class BookNameView extends View {

    private Bitmap bg;
    private Matrix matrix;
    private Paint paint;
    private Paint paintText;
    private Context context;

    private int width;
    private int height;
    private int top;
    private int right;

    private String bookName = "";

    private int textSize = 22;
    private int textColor = Color.parseColor("#764b11");

    public BookNameView(Context context) {
        super(context);
        initView(context);
    }


    public BookNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        Resources res = context.getResources();
        // 书本的背景
        bg = BitmapFactory.decodeResource(res, R.drawable.mybook_shelf_bookbg);
        // Taken from the default cover only; swapping the background later does not change these,
        // so the text columns stay placed for the default cover width.
        width = bg.getWidth();
        height = bg.getHeight();
        // The text size follows density, for example 22 px at density 2.
        textSize = (int) (11 * ScreenUtil.getScreenDensity(context));

        top = (int) (25 * ScreenUtil.getScreenDensity(context));
        right = (int) (27.5F * ScreenUtil.getScreenDensity(context));
        matrix = new Matrix();
        // 背景的paint
        paint = new Paint();

        // 书名文字的paint
        paintText = new Paint();
        paintText.setColor(textColor);
        paintText.setTextSize(textSize);
        paintText.setStyle(Paint.Style.FILL);
        // Typeface
        paintText.setTypeface(Typeface.DEFAULT);
        paintText.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    public void setEmptyBackGroundBg() {
        bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_empty);
        invalidate();
    }

    public void setNormalBackGroundBg() {
        try {
            bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.mybook_shelf_bookbg);
        } catch (OutOfMemoryError e) {
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The matrix is identity, so the bitmap is drawn unscaled at the view's top-left.
        canvas.drawBitmap(bg, matrix, paint);

        int line1Height = 0;
        int line2Height = 0;

        // Example at width 200 and density 2: right is 55, so line1X is 145, and line2X is
        // 145-22-5 = 118.
        int line1X = width - right;
        int line2X = width - right - textSize - 5;

        // drawText takes y as the baseline, so the first character's baseline sits top pixels
        // down.
        line1Height += top;
        line2Height += top;
        // 竖排书名：前6个字一列，第7到12个字另一列
        for (int i = 0; i < bookName.length(); i++) {
            // Characters 0 to 5 fill the right column and 6 to 11 the left; anything past the
            // twelfth character is not drawn. Each row steps down textSize+1, for example 50, 73,
            // 96 at 22 px.
            if (i < 6) {
                canvas.drawText(bookName.substring(i, i + 1), line1X, line1Height, paintText);
                line1Height += textSize + 1;
            } else if (i >= 6 && i < 12) {
                canvas.drawText(bookName.substring(i, i + 1), line2X, line2Height, paintText);
                line2Height += textSize + 1;
            }
        }
    }

    public void setText(String bookName) {
        this.bookName = bookName;
    }
}
