/*
 * Feeds a grid or list of Buddha entries, inflating one row layout per item and caching its child
 * views in a ViewHolder tag so recycled rows skip the lookups. Every row gets the same fixed size,
 * computed once in the constructor from the screen width. The caller supplies the list through the
 * constructor or setData, chooses whether the worship count is shown with setTempTYpe, and marks
 * one row with setChoosedPosition. getView reads all three on every bind, but only setData and
 * setChoosedPosition request a redraw.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.widget.BuddhaNameTextView;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class BuddhaListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Buddha> al;
    /**
     * Half the screen width in pixels, so two rows fit side by side; on a 1080-pixel wide screen
     * this is 540.
     */
    private int itemsWidth;
    /**
     * Row height is the width plus the pixel value of 16 dp, so each row is slightly taller than
     * it is wide.
     */
    private int itemsHeight;
    /**
     * One LayoutParams object, built once and handed to every row.
     */
    private LinearLayout.LayoutParams lp;
    /**
     * Position of the highlighted row; -1 matches no position, so nothing is highlighted until
     * setChoosedPosition is called.
     */
    private int choosedPosition = -1;
    /**
     * Set by setTempTYpe: 1 hides the worship count, 2 shows it with its number.
     */
    private int type;

    /**
     * Leaves the list null, so getCount reports 0 until setData supplies one.
     */
    public BuddhaListAdapter(Context context) {
        this.context = context;
        itemsWidth = ScreenUtil.getScreenWidthPix(context) / 2;
        itemsHeight = itemsWidth + ScreenUtil.dip2px(context, 16);
        lp = new LinearLayout.LayoutParams(itemsWidth, itemsHeight);
    }

    public BuddhaListAdapter(Context context, ArrayList<Buddha> al) {
        this.context = context;
        this.al = al;
        itemsWidth = ScreenUtil.getScreenWidthPix(context) / 2;
        itemsHeight = itemsWidth + ScreenUtil.dip2px(context, 16);
        lp = new LinearLayout.LayoutParams(itemsWidth, itemsHeight);
    }

    public void setData(ArrayList<Buddha> al) {
        // A null list is ignored, so the adapter keeps showing the previous data.
        if (al != null) {
            this.al = al;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Takes effect only on the next bind, because no redraw is requested here.
     */
    public void setTempTYpe(int type) {
        this.type=type;
    }

    @Override
    public int getCount() {
        return al == null ? 0 : al.size();
    }

    @Override
    public Object getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.buddha_list_items, null);
            vh = new ViewHolder();
            vh.iv_buddha_hot = (ImageView) convertView
                    .findViewById(R.id.iv_buddha_hot);
            vh.iv_buddha_image = (SimpleDraweeView) convertView
                    .findViewById(R.id.iv_buddha_image_list);
            vh.tv_buddha_hot_num = (TextView) convertView
                    .findViewById(R.id.tv_buddha_hot_num);
            vh.tv_buddha_name = (TextView) convertView
                    .findViewById(R.id.tv_buddha_name_list);
            vh.tv_buddha_meaning = (BuddhaNameTextView) convertView
                    .findViewById(R.id.tv_buddha_meaning_list);
            vh.tv_buddha_worsh_count = (TextView) convertView
                    .findViewById(R.id.tv_buddha_worsh_count);
            vh.rl_buddha_list_items = (RelativeLayout) convertView
                    .findViewById(R.id.rl_buddha_list_items);
            vh.ll_buddha_worsh_count = (LinearLayout) convertView
                    .findViewById(R.id.ll_buddha_worsh_count);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Applied on each bind, so every row, recycled or new, gets the fixed size.
        vh.rl_buddha_list_items.setLayoutParams(lp);
        Buddha buddha = al.get(position);
        if (type==1) {
            // INVISIBLE still reserves the count's space in the layout, unlike GONE.
            vh.ll_buddha_worsh_count.setVisibility(View.INVISIBLE);
        }else if (type==2) {
            vh.ll_buddha_worsh_count.setVisibility(View.VISIBLE);
            vh.tv_buddha_worsh_count.setText(buddha.getBuddhaWorthNum());
        }
        vh.tv_buddha_hot_num.setText(buddha.getBuddhaHotNum());
        vh.tv_buddha_name.setText(buddha.getBuddhaName());
        vh.tv_buddha_meaning.setNameView(buddha.getBuddhaMeaning());
        String buddhaImage = buddha.getBuddhaImage();
        // An empty image address clears the image, so a recycled view does not keep the image it
        // showed before.
        if (!Utils.isNullString(buddhaImage)) {
             vh.iv_buddha_image.setImageURI(Uri.parse((buddhaImage)));
        } else {
             vh.iv_buddha_image.setImageURI((Uri) null);
        }
        // Both branches set the background and the text color, so a recycled row that was
        // highlighted before is reset to the normal look.
        if (position == choosedPosition) {
            vh.tv_buddha_name.setBackgroundResource(R.drawable.buddha_name_red_bg);
            vh.tv_buddha_name.setTextColor(Color.parseColor("#ffd100"));
        }else {
            vh.tv_buddha_name.setBackgroundResource(R.drawable.buddha_name_normal_bg);
            vh.tv_buddha_name.setTextColor(Color.parseColor("#331300"));
        }
        return convertView;
    }

    public int getChoosedPosition() {
        return choosedPosition;
    }

    public void setChoosedPosition(int choosedPosition) {
        this.choosedPosition = choosedPosition;
        // Redraws all rows so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView iv_buddha_hot;
        SimpleDraweeView iv_buddha_image;
        TextView tv_buddha_hot_num;
        TextView tv_buddha_name;
        BuddhaNameTextView tv_buddha_meaning;
        TextView tv_buddha_worsh_count;
        RelativeLayout rl_buddha_list_items;
        LinearLayout ll_buddha_worsh_count;
    }
}
