/*
 * Shows a column of bead images that slides down by one bead on each pull and counts the pulls.
 * initView builds maxCount beads using the skin index stored under "beadsType", and onLayout
 * stacks them one itemWidth apart, starting one slot above the top edge. moveBeads then slides
 * every bead down by its own height, so the hidden top bead moves into view. changeBeadSkin cycles
 * and saves the skin, and touches go to an optional GestureDetector before normal dispatch.
 */
package com.norribex.buddhaheart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 自定义View
 *
 * @Description：念珠
 */
public class BeadsView extends ViewGroup {

    /**
     * 念珠每次移动需要的时间
     */
    public static final int EVERY_MOVE_TIME = 120;
    /**
     * 念珠图片最大数量
     */
    private int maxCount = 7;

    /**
     * 每个图片的宽度
     */
    public int itemWidth = 160;


    /**
     * 记录需要管理的图片
     */
    private ArrayList<ImageView> imageAll = new ArrayList<ImageView>();
    private GestureDetector gestureDetector;

    public BeadsView(Context context) {
        super(context);
        initView(context);
    }

    public BeadsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BeadsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the specs and fixes the size to one bead wide and six slots tall less 10 px;
        // with itemWidth 160 this gives 160 by 950.
        this.setMeasuredDimension(itemWidth, itemWidth * (maxCount - 1) - 10);
    }


    /**
     * 拉单图片动画总次数
     */
    private int pullCount = 0;
    /**
     * Index into beadsImageId, so it must stay within 0 to 2.
     */
    private int beadsType = 0;
    private int[] beadsImageId = {R.drawable.beads_one, R.drawable.beads_two, R.drawable.beads_three};
    private SharedPreferences shared;

    private void initView(Context context) {

        itemWidth = ScreenUtil.dip2px(context, 80);
        shared = new SharedConfig(context).GetConfig();
        // The saved skin is restored on each construction, with 0 when nothing is stored.
        beadsType = shared.getInt("beadsType", 0);

        this.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        lp.bottomMargin = -5;
        for (int i = 0; i < maxCount; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(beadsImageId[beadsType]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(lp);
            iv.setPadding(0, 0, 0, 0);
            imageAll.add(iv);

            this.addView(iv);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startLeft = 0;

        // 循环摆放
        int childCount = imageAll.size();
        for (int i = 0; i < childCount; i++) {
            ImageView iv = imageAll.get(i);
            if (iv.getVisibility() != View.GONE) {
                // Slot i spans itemWidth*(i-1) to itemWidth*i, so bead 0 sits just above the
                // visible area and bead 1 fills 0 to itemWidth; startLeft never changes, giving a
                // single column.
                iv.layout(startLeft, itemWidth * (i - 1), startLeft + itemWidth, itemWidth * i);
            }
        }

    }

    /**
     * Cycles the skin 0→1→2→0, saves it, then repaints every bead with the new drawable.
     */
    public void changeBeadSkin() {
        if (this.beadsType == 0) {
            this.beadsType = 1;
        } else if (this.beadsType == 1) {
            this.beadsType = 2;
        } else if (this.beadsType == 2) {
            this.beadsType = 0;
        }
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("beadsType", this.beadsType);
        // commit writes the preference synchronously, so a view built right after this reads the
        // new skin.
        editor.commit();

        for (int i = 0; i < imageAll.size(); i++) {
            imageAll.get(i).setImageResource(this.beadsImageId[beadsType]);
        }

    }

    public void moveBeads() {
        pullCount++;
        // Only Y changes, from 0 to 1 times the bead's own height, so each bead moves down exactly
        // itemWidth.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                1);

        // Keeps the beads at the shifted position after the animation ends; the next call restarts
        // from offset 0, so each pull replays the same one-bead slide.
        translate.setFillAfter(true);
        translate.setDuration(EVERY_MOVE_TIME);


        // One animation instance is started on every bead so they all move in step.
        for (int i = 0; i < imageAll.size(); i++) {
            ImageView iv = imageAll.get(i);
            iv.startAnimation(translate);
        }
    }

    /**
     * Number of moveBeads calls since construction or the last setPullCount.
     */
    public int getPullCount() {
        return pullCount;
    }

    public void setPullCount(int inPullCount) {
        pullCount = inPullCount;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // With no detector, touches are left unhandled here.
        if (gestureDetector == null) {
            return false;
        } else {
            // dispatchTouchEvent has already fed this event to the detector.
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children, and returning true keeps later events
        // of the gesture coming to this view.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        super.dispatchTouchEvent(ev);
        return true;
    }
}
