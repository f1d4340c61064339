/*
 * Binds a ranked list of HelpPowarInfo entries to rows of the help_item layout, each showing an
 * avatar loaded through the universal image loader, a rank, a display name and a total quantity. A
 * caller hands data in through setList, which triggers a redraw; getView then inflates or recycles
 * a row, caches its child views in a ViewHolder stored as the view tag, and fills them from the
 * entry at that position. The list reference is kept as given, not copied, so later edits by the
 * caller appear on the next redraw.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.HelpPowarInfo;
import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 助力list的适配器
 *
 */
public class HelpPowerAdapter extends BaseAdapter {
    Context context;
    private ArrayList<HelpPowarInfo> list;
    private LayoutInflater inflater;
    /**
     * Display options applied to every avatar load, taken once in the constructor so all rows
     * share the same configuration.
     */
    private DisplayImageOptions optionsUserIv;

    public HelpPowerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        //设置展示圆形头像配置
        optionsUserIv = OptionsUtils.OPTIONS_USER_IV;

    }

    /**
     * A null argument keeps the previously held list, but observers are still notified, so the
     * view redraws with the old data.
     */
    public void setList(ArrayList<HelpPowarInfo> list) {
        if (list != null) {
            this.list = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return (list != null ? list.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an entry's id changes whenever entries before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // cached holder, so every field below must be reset on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.help_item, null);
            holder.tv_ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
            holder.theme_name = (TextView) convertView.findViewById(R.id.hp_item_theme_name);
            holder.hp_totalQty = (TextView) convertView.findViewById(R.id.hp_totalQty);
            holder.iv_ranking = (ImageView) convertView.findViewById(R.id.iv_ranking);
            holder.hp_iv = (CircleImageView) convertView.findViewById(R.id.hp_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HelpPowarInfo h = list.get(position);

        ImageLoader.getInstance().displayImage(h.imageIv, holder.hp_iv, optionsUserIv);

        // Ranks 1 to 3 show a medal image and hide the number; for example rank 2 shows
        // hp_list_item_two_iv, while rank 7 hides the image and shows the text "7".
        if (h.ranking < 4) {
            holder.tv_ranking.setVisibility(View.GONE);
            holder.iv_ranking.setVisibility(View.VISIBLE);
            if (h.ranking == 1) {
                holder.iv_ranking.setImageResource(R.drawable.hp_list_item_one_iv);
            } else if (h.ranking == 2) {
                holder.iv_ranking.setImageResource(R.drawable.hp_list_item_two_iv);
            } else if (h.ranking == 3) {
                holder.iv_ranking.setImageResource(R.drawable.hp_list_item_three_iv);
            }
        } else {
            // Concatenating with an empty string turns the int into text; passing the bare int
            // would make TextView treat it as a string resource id.
            holder.tv_ranking.setText(h.ranking + "");
            holder.tv_ranking.setVisibility(View.VISIBLE);
            holder.iv_ranking.setVisibility(View.GONE);
        }
        // Only the exact empty string falls back to norribexID.
        if (!"".equals(h.nickName)) {
            holder.theme_name.setText(h.nickName);
        } else {
            // When the nickname is the empty string, the id is shown instead, converted to text
            // the same way.
            holder.theme_name.setText(h.norribexID + "");
        }

        holder.hp_totalQty.setText(h.totalQty + "");

        return convertView;
    }

    class ViewHolder {
        public CircleImageView hp_iv;
        public TextView tv_ranking;
        public TextView theme_name;

        public TextView hp_totalQty;
        public ImageView iv_ranking;
    }

}
