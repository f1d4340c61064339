/*
 * Arranges its children as a corner pop-out menu. Child 0 is the main button pinned to one corner,
 * and every later child is an item placed on a quarter circle of the given radius around that
 * corner. Layout puts items at their open spots and hides them while the menu is closed. Tapping
 * the main button spins it, slides and spins each item between the corner and its spot, then flips
 * the shared open/closed status; the animations read the status before the flip to pick a
 * direction, while the closing end handler reads it after the flip to hide items. Tapping an item
 * reports its child index, plays a burst effect and marks the menu closed.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.norribex.foyue.R;

/**
 * 自定义月亮菜单
 */
public class MoonMenu extends ViewGroup {

    /**
     * Default radius in pixels, used when the radius attribute is absent.
     */
    private final int RADIUS = 100;
    /**
     * Length in milliseconds of the main-button spin and of each item's open/close motion.
     */
    private final int DURATION = 200;
    private Position position = Position.RIGHT_BOTTOM;
    Context mContext;
    private int radius = RADIUS;
    private View mainView;
    /**
     * Shared open/closed state; it starts closed, so the first layout hides the items and the
     * first tap opens them.
     */
    private Status switchStatus = Status.CLOSE;

    @SuppressLint("Recycle")
    public MoonMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoonMenu);
        // Attribute 0 picks the corner: 0 left-top, 1 left-bottom, 2 right-top, 3 right-bottom,
        // with 3 as the default; any other value keeps RIGHT_BOTTOM.
        int pos = a.getInt(0, 3);
        if (pos == 0) {
            position = Position.LEFT_TOP;
        } else if (pos == 1) {
            position = Position.LEFT_BOTTOM;
        } else if (pos == 2) {
            position = Position.RIGHT_TOP;
        } else if (pos == 3) {
            position = Position.RIGHT_BOTTOM;
        }
        // getDimension returns pixels, and the fallback is returned unscaled, so without the
        // attribute the radius is 100 pixels.
        radius = (int) a.getDimension(1, RADIUS);
        a.recycle();
    }

    public MoonMenu(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the specs offered to the menu itself; the menu's own size
        // then comes from the default View measuring in super.onMeasure.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 布局
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are recomputed only when the menu's bounds change; later layout passes with
        // the same bounds leave children where they were, and opening or closing animates from
        // these positions.
        if (changed) {
            layoutMainView();
            layoutChildsItem();
        }
    }

    /**
     * 布局菜单子Item
     */
    private void layoutChildsItem() {
        int count = getChildCount();
        // Splits the 90-degree arc into count-2 gaps so the first and last items sit on the two
        // edges; with 4 items (count 5) the step is PI/6, giving 0, 30, 60 and 90 degrees.
        double itemDegree = Math.PI / 2 / (count - 2);

        for (int i = 0; i < count - 1; i++) {
            View view = getChildAt(i + 1);
            // While closed the items stay GONE until the open animation makes them visible.
            if (switchStatus == Status.CLOSE) {
                view.setVisibility(GONE);
            } else if (switchStatus == Status.OPEN) {
                view.setVisibility(VISIBLE);
            }

            // Captured per item for the click callback, so the listener receives the child index,
            // 1 for the first item.
            int clickPosition = i + 1;

            // sin gives the horizontal offset from the corner and cos the vertical one, so item 0
            // lies along the vertical edge at the full radius; with radius 100 and 30 degrees, xl
            // is 50 and yl is 86 after truncation.
            int xl = (int) (radius * Math.sin(i * itemDegree));
            int yl = (int) (radius * Math.cos(i * itemDegree));

            int childHeight = view.getMeasuredHeight();
            int childWidth = view.getMeasuredWidth();

            int sWidth = getMeasuredWidth();
            int sHeight = getMeasuredHeight();

            // Mirrors the offsets toward the chosen corner; for RIGHT_BOTTOM the item's right edge
            // sits xl from the right side and its bottom edge yl above the bottom.
            switch (position) {
                case LEFT_TOP:
                    view.layout(xl, yl, xl + childWidth, yl + childHeight);
                    break;
                case LEFT_BOTTOM:
                    view.layout(xl, sHeight - yl - childHeight, xl + childWidth, sHeight - yl);
                    break;
                case RIGHT_TOP:
                    view.layout(sWidth - xl - childWidth, yl, sWidth - xl, yl + childHeight);
                    break;
                case RIGHT_BOTTOM:
                    view.layout(sWidth - xl - childWidth, sHeight - yl - childHeight, sWidth - xl,
                            sHeight - yl);
                    break;
            }

            // The listener is replaced on each item layout, so it always carries the index from
            // the latest pass.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onClickMenuItem(v, clickPosition);
                    }
                    onMenuItemClickAnimation(v);
                }
            });
        }

    }

    /**
     * Every item gets a 300 ms animation that ends invisible and holds there by fill-after: the
     * tapped one grows and fades, the others shrink and fade. Items become unclickable, and the
     * status flips to closed only once, because isOpen is false after the first flip; the views
     * stay VISIBLE and are hidden only by their finished animations.
     */
    private void onMenuItemClickAnimation(View v) {
        int count = getChildCount();

        for (int i = 0; i < count - 1; i++) {
            View view = getChildAt(i + 1);
            if (view == v) {
                view.startAnimation(menuItemBigAnimation());
            } else {
                view.startAnimation(menuItemSmallAnimation());
            }

            view.setClickable(false);
            view.setFocusable(false);
            if (isOpen()) {
                changeStatus();
            }
        }
    }

    /**
     * Grows to twice its size about its centre while fading out; fill-after keeps the final,
     * invisible frame.
     */
    private Animation menuItemBigAnimation() {
        android.view.animation.AlphaAnimation alphaAnima = new android.view.animation.AlphaAnimation(
                1.0f, 0.0f);
        android.view.animation.ScaleAnimation scaleAnimaClick = new android.view.animation.ScaleAnimation(
                1.0f, 2.0f, 1.0f, 2.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet clickSet = new AnimationSet(true);
        clickSet.addAnimation(scaleAnimaClick);
        clickSet.addAnimation(alphaAnima);
        clickSet.setFillAfter(true);
        clickSet.setDuration(300);
        return clickSet;
    }

    /**
     * Shrinks to nothing about its centre while fading out; the set's 300 ms duration also applies
     * to both children.
     */
    private Animation menuItemSmallAnimation() {
        android.view.animation.AlphaAnimation alphaAnima = new android.view.animation.AlphaAnimation(
                1.0f, 0.0f);
        alphaAnima.setDuration(300);
        android.view.animation.ScaleAnimation scaleAnima = new android.view.animation.ScaleAnimation(
                1.0f, 0.0f, 1.0f, 0.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnima.setDuration(300);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnima);
        set.addAnimation(alphaAnima);
        set.setFillAfter(true);
        set.setDuration(300);
        return set;
    }

    /**
     * 布局主按钮
     */
    private void layoutMainView() {
        // Child 0 is taken as the main button, so at least one child must exist before layout or
        // setPosition runs.
        mainView = getChildAt(0);
        mainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchStaOffOn(v);
            }
        });
        // 控件宽高
        int sWidth = getMeasuredWidth();
        int sHeight = getMeasuredHeight();

         int l = 0;
         int t = 0;

        // 主View宽和高
        int width = mainView.getMeasuredWidth();
        int height = mainView.getMeasuredHeight();

        // The button sits flush in the chosen corner at its measured size.
        switch (position) {
            case LEFT_TOP:
                mainView.layout(l, t, width, height);
                break;
            case LEFT_BOTTOM:
                mainView.layout(l, sHeight - height, width, sHeight);
                break;
            case RIGHT_TOP:
                mainView.layout(sWidth - width, t, sWidth, height);
                break;
            case RIGHT_BOTTOM:
                mainView.layout(sWidth - width, sHeight - height, sWidth, sHeight);
                break;
        }
    }

    /**
     * 开关切换,状态切换
     */
    private void switchStaOffOn(View mainView) {
        // Both animations start before the status flips, so childItemAnim picks its direction from
        // the state the menu is leaving.
        mainAnim(mainView, DURATION);
        childItemAnim(DURATION);
        changeStatus();
    }

    /**
     * 改变变量
     */
    private void changeStatus() {
        // Only toggles the state; it plays no animation and does no layout.
        switchStatus = (switchStatus == Status.OPEN ? Status.CLOSE : Status.OPEN);
    }

    /**
     * 子菜单动画
     */
    private void childItemAnim(long duration) {

        // Flags make the translation point toward the corner: positive for right or bottom
        // corners, negated on the left or top, where the corner lies at smaller coordinates.
        int xFlag = 1;
        int yFlag = 1;

        if (position == Position.LEFT_BOTTOM || position == Position.LEFT_TOP) {
            xFlag = -1;
        }

        if (position == Position.RIGHT_TOP || position == Position.LEFT_TOP) {
            yFlag = -1;
        }
        // 子View数量，包括mainView
        int count = getChildCount();
        // 一个Item占用角度
        double itemDegree = Math.PI / 2 / (count - 2);
        // 第0个子View是mainView，从第1个开始
        for (int i = 0; i < count - 1; i++) {
            final View childView = getChildAt(i + 1);
            // Made visible first so the closing motion is seen too; the end listener hides it
            // again once closed.
            childView.setVisibility(View.VISIBLE);

            // 大圆
            int xl = (int) (radius * Math.sin(i * itemDegree));
            int yl = (int) (radius * Math.cos(i * itemDegree));

            // 子菜单移动动画
            AnimationSet anSet = new AnimationSet(true);
            TranslateAnimation translateAnim = null;

            // 位移动画
            if (switchStatus == Status.OPEN) {
                translateAnim = new TranslateAnimation(0, xFlag * xl, 0, yFlag * yl);
                // 控制子菜单不可用。
                childView.setClickable(false);
                childView.setFocusable(false);
            } else if (switchStatus == Status.CLOSE) {
                // Opening: start at the corner offset, end at the laid-out spot, and let the item
                // take clicks.
                translateAnim = new TranslateAnimation(xFlag * xl, 0, yFlag * yl, 0);
                // 子菜单可用。
                childView.setClickable(true);
                childView.setFocusable(true);
            }
            translateAnim.setFillAfter(true);
            translateAnim.setDuration(duration);
            // 旋转动画
            RotateAnimation rotateAni = new RotateAnimation(0, 720,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAni.setFillAfter(true);
            rotateAni.setDuration(duration);
            // 监听器
            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                // Runs after changeStatus, so a finished closing animation sees CLOSE and hides
                // the item, while an opening one leaves it visible.
                public void onAnimationEnd(Animation animation) {
                    // 如果当前状态是关闭，那么将孩子隐藏。
                    if (switchStatus == Status.CLOSE) {
                        childView.setVisibility(View.GONE);
                    }
                }
            });
            // 加入多个动画
            anSet.addAnimation(rotateAni);
            anSet.addAnimation(translateAnim);
            // 设置开始动画的时间
            anSet.setStartOffset(i * 100 / count);

            childView.startAnimation(anSet);
        }
    }

    /**
     * 主按钮动画
     */
    private void mainAnim(View mainView, int duration) {
        // One full turn about the centre; fill-after holds the final frame, which matches the
        // start.
        RotateAnimation roateAn = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        roateAn.setFillAfter(true);
        roateAn.setDuration(duration);
        mainView.setAnimation(roateAn);
        mainView.startAnimation(roateAn);

    }

    private OnMenuItemClickListener onMenuItemClickListener;

    public enum Position {
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
    }

    public enum Status {
        OPEN,
        CLOSE
    }

    public Position getPosition() {
        return position;
    }

    /**
     * Re-lays out at once with the last measured sizes instead of waiting for a layout pass.
     */
    public void setPosition(Position position) {
        this.position = position;
        layoutMainView();
        layoutChildsItem();
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Only stores the value; it is read at the next item layout and the next open/close animation.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public boolean isOpen() {
        return switchStatus == Status.OPEN;
    }

    /**
     * Sets the state without animation or layout, so it decides the next toggle's direction and
     * the visibility chosen at the next item layout.
     */
    public void setSwitchStatus(Status switchStatus) {
        this.switchStatus = switchStatus;
    }

    /**
     * Plays the transition out of the current status and then flips it; it does not check the
     * status, so on a closed menu it runs the opening motion.
     */
    public void toClose() {
        childItemAnim(DURATION);
        changeStatus();
    }

    public interface OnMenuItemClickListener {
        /**
         * pos is the child index of the tapped item, starting at 1.
         */
        void onClickMenuItem(View v, int pos);
    }

    /**
     * Integer codes for menu options, each labelled by the comment above it.
     */
    public class OptionType {
        // 左右手
        public static final int LEFT_OR_RIGHT = 1;
        // 换背景
        public static final int CHANGE_SKIN = 2;
        // 设置界面背景
        public static final int SET_BG = 3;
        // 静音
        public static final int MUTE = 4;
        // 播放念珠背景音乐
        public static final int PLAY_BEADS_MUSIC = 5;
        //震动
        public static final int VIBRATE = 6;
    }
}
