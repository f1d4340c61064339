/*
 * Shows one summary row per BeadsListInfo with its name, chosen style, quantity and line amount.
 * The amount is recomputed as beadNumber times salePrice times discountRate and rounded with
 * Utils.MathRound, the same formula BeadsListAdapter uses for ticked rows, then shown after a ￥
 * sign. Unlike that adapter, this one recycles rows through convertView in the usual way.
 */
package com.norribex.ptx.wisdombeads.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class BeadsTotalAdapter extends BaseAdapter {
    private ArrayList<BeadsListInfo> list;
    private LayoutInflater inflater;
    Context context;
    public BeadsTotalAdapter(Context context) {
        this.context=context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list keeps the old data but still refreshes the view.
     */
    public void setData(ArrayList<BeadsListInfo> list) {
        if (list != null) {
            this.list = list;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (list != null) ? list.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated only when no view is offered for reuse. Otherwise its holder is
        // taken from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.beads_total_item, null);
            vh.total_item_money = (TextView) convertView
                    .findViewById(R.id.total_item_money);
            vh.total_item_name = (TextView) convertView
                    .findViewById(R.id.total_item_name);
            vh.total_item_type = (TextView) convertView
                    .findViewById(R.id.total_item_type);
            vh.total_item_number = (TextView) convertView
                    .findViewById(R.id.total_item_number);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        BeadsListInfo beadsListInfo=list.get(position);
        //计算价格
        float money =(beadsListInfo.beadNumber*beadsListInfo.salePrice)*beadsListInfo.discountRate;
        money=Utils.MathRound(money);
        vh.total_item_money.setText("￥"+money);
        vh.total_item_name.setText(beadsListInfo.goodsName);
        vh.total_item_type.setText(beadsListInfo.seleteStyle);
        vh.total_item_number.setText(beadsListInfo.beadNumber+"");
        return convertView;
    }

    class ViewHolder {
        public TextView total_item_money;
        public TextView total_item_name;
        public TextView total_item_type;
        public TextView total_item_number;
    }
}
