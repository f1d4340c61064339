/*
 * Draws the connecting animation: a Bluetooth icon in the middle with two dots on each side, one
 * of which is drawn larger in turn. Its size is fixed in onMeasure from the dot spacing and the
 * icon height, overriding the parent's measure specs. startConnecting runs an endless animator
 * whose value picks the enlarged dot and triggers redraws, and stopAnimal cancels it;
 * ConnectStateActivity calls stopAnimal before every state render and in onDestroy.
 */
package com.norribex.ptx.wisdombeads;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;

public class ConnectingView extends View {
    /**
     * These defaults are replaced in initView by dp-converted values.
     */
    private float smallRadius = 8f;
    private float bigRadius = 14f;
    private int space = 38;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Index of the dot to enlarge, 0 to 3; at the end of a cycle the animator can yield 4, which
     * matches no dot, so all four are small for that frame.
     */
    private int currentState;
    private ValueAnimator valueAnimator;

    public ConnectingView(Context context) {
        super(context);
        initView();
    }

    public ConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConnectingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        smallRadius = ScreenUtil.dip2px(getContext(), 4f);
        bigRadius = ScreenUtil.dip2px(getContext(), 7f);
        space = ScreenUtil.dip2px(getContext(), 19f);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#cccccc"));
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bluetooth);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Four gaps plus one big diameter: with space 19dp and bigRadius 7dp the width is 76 + 14
        // = 90dp; the height is the icon height plus 4px.
        viewWidth = (int) (space * 4 + bigRadius * 2);
        viewHeight = bitmapHeight + 4;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, viewWidth / 2 - bitmapWidth / 2, viewHeight / 2 - bitmapHeight / 2, paint);
        float radius;
        for (int i = 0; i < 4; i++) {
            radius = smallRadius;
            int center;
            // Dots sit at -2, -1, +1 and +2 times space from the center, leaving the middle slot
            // for the icon: i=0 gives -2, i=1 gives -1, i=2 gives +1, i=3 gives +2.
            if (i < 2) {
                center = viewWidth / 2 + space * (i - 2);
            } else {
                center = viewWidth / 2 + space * (i - 1);
            }
            if (i == currentState) {
                radius = bigRadius;
            }
            canvas.drawCircle(center, viewHeight / 2, radius, paint);
        }
    }

    /**
     * A new animator is created on each call; ConnectStateActivity stops the previous one through
     * stopAnimal before calling this.
     */
    public void startConnecting() {
        valueAnimator = ValueAnimator.ofInt(0, 4);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        // Each 1200 ms cycle steps linearly through 0 to 4, about 300 ms per dot, and repeats
        // until cancelled.
        valueAnimator.setDuration(1200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                currentState = (int) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    public void stopAnimal() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

}
