/*
 * Turns a points total into a level badge image and chooses whether a badge ImageView or a level
 * TextView is shown. getLevelImageView divides the points by a points-per-level step, truncates
 * the result and uses it as an index into levelImage, capping it at 50. setLevel, setTempleLevel
 * and setTempleLevel2 call it only once a grade or points threshold is reached; below that
 * threshold they show the level as text instead. The static levelImage table and
 * MAX_OFFER_INTERGER are shared by all of these methods.
 */
package com.norribex.buddhaheart.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.foyue.R;

public class LevelImageUtils {
    /**
     * 51 entries, indices 0 to 50. Index 0 and index 1 both hold level_iv1, so the index equals
     * the level number and a computed level of 0 still gets the first badge.
     */
    public static final int[] levelImage = new int[]{
            R.drawable.level_iv1,
            R.drawable.level_iv1, R.drawable.level_iv2, R.drawable.level_iv3, R.drawable.level_iv4,
            R.drawable.level_iv5, R.drawable.level_iv6, R.drawable.level_iv7, R.drawable.level_iv8,
            R.drawable.level_iv9, R.drawable.level_iv10, R.drawable.level_iv11, R.drawable.level_iv12,
            R.drawable.level_iv13, R.drawable.level_iv14, R.drawable.level_iv15, R.drawable.level_iv16,
            R.drawable.level_iv17, R.drawable.level_iv18, R.drawable.level_iv19, R.drawable.level_iv20,
            R.drawable.level_iv21, R.drawable.level_iv22, R.drawable.level_iv23, R.drawable.level_iv24,
            R.drawable.level_iv25, R.drawable.level_iv26, R.drawable.level_iv27, R.drawable.level_iv28,
            R.drawable.level_iv29, R.drawable.level_iv30, R.drawable.level_iv31, R.drawable.level_iv32,
            R.drawable.level_iv33, R.drawable.level_iv34, R.drawable.level_iv35, R.drawable.level_iv36,
            R.drawable.level_iv37, R.drawable.level_iv38, R.drawable.level_iv39, R.drawable.level_iv40,
            R.drawable.level_iv41, R.drawable.level_iv42, R.drawable.level_iv43, R.drawable.level_iv44,
            R.drawable.level_iv45, R.drawable.level_iv46, R.drawable.level_iv47, R.drawable.level_iv48,
            R.drawable.level_iv49, R.drawable.level_iv50

    };
    /**
     * Points per badge level for the temple level, so 15000 points is level 1 and 45000 is level
     * 3.
     */
    public static final float MAX_OFFER_INTERGER = 15000F;
    /**
     * 根据积分计算等级图片，超过50级时使用第50级图片
     *
     * @param Integral
     * @param maxValue 每级所需积分
     * @return 图片资源id
     */
    public static int getLevelImageView(int Integral,float maxValue) {
        // The float division is truncated toward zero, e.g. 47000 / 15000f = 3.13, which becomes
        // 3. The caller must pass values that give a result of 0 or more, because the result is
        // used directly as an array index.
        int putiLevel = (int) (Integral / maxValue);
        // Any level above 50 reuses the last badge, index 50. For example, 900000 / 15000 = 60
        // also gives level_iv50.
        return putiLevel>50?levelImage[50]:levelImage[putiLevel];
    }

    /**
     * 设置等级
     *
     * @param ti
     * @param iv
     * @param listIntegral
     * @param listGrade
     */
    public static void setLevel(TextView ti, ImageView iv, int listIntegral,
                                int listGrade) {
        // At grade 100 or higher a badge image replaces the text. The step is 166758 points per
        // badge level, so 500000 points gives level 2, which is level_iv2.
        if (listGrade >= 100) {
            int levelImageView = LevelImageUtils.getLevelImageView(listIntegral,166758.0f);
            iv.setImageResource(levelImageView);
            iv.setVisibility(View.VISIBLE);
            ti.setVisibility(View.GONE);
        } else {
            // Below grade 100 the label reads, for example, "Lv37", and the image is hidden.
            ti.setText("Lv" + listGrade);
            iv.setVisibility(View.GONE);
            ti.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置结缘等级
     *
     * @param ti
     * @param iv
     * @param templeIntegral
     */
    public static void setTempleLevel(TextView ti, ImageView iv, int templeIntegral) {
        // If either view is null, the method does nothing.
        if (ti != null && iv != null) {
            // From 15000 points the badge image is used, e.g. 30000 points gives level 2. Below
            // that, a generic icon plus a numeric level is shown.
            if (templeIntegral >= MAX_OFFER_INTERGER) {//等级可以超过50
                int levelImageView = LevelImageUtils.getLevelImageView(templeIntegral,MAX_OFFER_INTERGER);
                iv.setImageResource(levelImageView);
                // Only the text is hidden here; the ImageView's visibility is left as it was,
                // unlike in setTempleLevel2.
                ti.setVisibility(View.GONE);
            } else {
                iv.setImageResource(R.drawable.offer_level_icon);
                // The numeric level below the threshold comes from Utils.getTempleLevel, not from
                // the per-level step.
                int level = Utils.getTempleLevel(ti.getContext(), templeIntegral);
                ti.setText(String.valueOf(level));
                ti.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置结缘等级
     *
     * @param ti
     * @param iv
     * @param templeIntegral
     */
    public static void setTempleLevel2(TextView ti, ImageView iv, int templeIntegral) {
        // Same choice as setTempleLevel, but the ImageView's visibility is also set in both
        // branches. This way an ImageView hidden by an earlier call is shown again once the
        // threshold is reached.
        if (ti != null && iv != null) {
            if (templeIntegral >= MAX_OFFER_INTERGER) {//等级可以超过50
                int levelImageView = LevelImageUtils.getLevelImageView(templeIntegral,MAX_OFFER_INTERGER);
                iv.setImageResource(levelImageView);
                ti.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setImageResource(R.drawable.offer_level_icon);
                int level = Utils.getTempleLevel(ti.getContext(), templeIntegral);
                ti.setText(String.valueOf(level));
                ti.setVisibility(View.VISIBLE);
                // The image resource is still set in this branch, even though the ImageView is
                // then hidden.
                iv.setVisibility(View.GONE);
            }
        }
    }
}
