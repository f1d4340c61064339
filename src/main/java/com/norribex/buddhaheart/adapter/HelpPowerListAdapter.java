/*
 * Binds HelpPowarInfo entries to cells of the help_powar_item layout for a ranking grid, showing
 * rank, theme name, a number and a total quantity. setList swaps in the caller's list and redraws,
 * and getView recycles cells through a ViewHolder stored as the view tag. No image is loaded here;
 * each cell shows only the ranking graphic or text plus three text fields.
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
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 助力件榜gv的适配器
 *
 */
public class HelpPowerListAdapter extends BaseAdapter {
    Context context;
    private ArrayList<HelpPowarInfo> list;
    private LayoutInflater inflater;

    public HelpPowerListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null leaves the existing list in place but still triggers a redraw; a non-null list is kept
     * by reference, so later edits by the caller show up on the next redraw.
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are found once per inflated cell and cached in the holder; recycled cells skip the
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.help_powar_item, null);
            holder.tv_ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
            holder.theme_name = (TextView) convertView.findViewById(R.id.hp_item_theme_name);
            holder.hp_number = (TextView) convertView.findViewById(R.id.hp_number);
            holder.hp_totalQty = (TextView) convertView.findViewById(R.id.hp_totalQty);
            holder.iv_ranking = (ImageView) convertView.findViewById(R.id.iv_ranking);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HelpPowarInfo h = list.get(position);

        // Ranks 1 to 3 use a medal drawable and hide the text; a rank such as 4 shows "4" as text
        // and hides the image. Both branches set visibility on both views so a recycled cell never
        // keeps the previous cell's display mode.
        if (h.ranking < 4 ) {
            holder.tv_ranking.setVisibility(View.GONE);
            holder.iv_ranking.setVisibility(View.VISIBLE);
            if(h.ranking==1){
                holder.iv_ranking.setImageResource(R.drawable.hp_list_item_one_iv);
            }else if(h.ranking==2){
                holder.iv_ranking.setImageResource(R.drawable.hp_list_item_two_iv);
            }else if(h.ranking==3){
                holder.iv_ranking.setImageResource(R.drawable.hp_list_item_three_iv);
            }
        }else{
            holder.tv_ranking.setText(h.ranking + "");
            holder.tv_ranking.setVisibility(View.VISIBLE);
            holder.iv_ranking.setVisibility(View.GONE);
        }
        holder.theme_name.setText(h.themeName);
        // The + "" forms turn numeric fields into text, since setText with an int would look up a
        // string resource instead.
        holder.hp_number.setText( h.number+"");
        holder.hp_totalQty.setText(h.totalQty + "");

        return convertView;
    }

    class ViewHolder {
        public TextView tv_ranking;
        public TextView theme_name;
        public TextView hp_number;
        public TextView hp_totalQty;
        public ImageView iv_ranking;
    }

}
