/*
 * Shows Light entries as lamp codes in the light_items layout, marking chosen entries with a
 * different background. setData replaces the list reference and redraws; selection lives in each
 * Light's isChoose flag, so a caller changes the highlight by updating entries and then notifying
 * the adapter.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Light;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class LightAdapter extends BaseAdapter {

    private ArrayList<Light> al;
    private Context context;

    public LightAdapter(Context context) {
        this.context = context;
    }

    /**
     * Accepts null, which getCount turns into an empty list.
     */
    public void setData(ArrayList<Light> al) {
        this.al = al;
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.light_items, null);
            vh = new ViewHolder();
            vh.tv_light_code = (TextView) convertView.findViewById(R.id.tv_light_code_items);
            vh.ll_light_code = (LinearLayout) convertView.findViewById(R.id.ll_light_code_items);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Light light = al.get(position);
        // Both branches set a background so a recycled row never shows the previous entry's
        // selection state.
        if (light.isChoose()) {
            vh.ll_light_code.setBackgroundResource(R.drawable.light_item_choose);
        } else {
            vh.ll_light_code.setBackgroundResource(R.drawable.light_item_normal);
        }
        vh.tv_light_code.setText(light.getLampCode());
        return convertView;
    }

    class ViewHolder {
        TextView tv_light_code;
        LinearLayout ll_light_code;
    }
}
