/*
 * Binds a list of bead products to rows where the user can tick an item, pick one of two styles
 * and set a quantity, and reports the selection and amounts through OnTotalListener. Per-row state
 * lives in four maps keyed by list position: the cached row view, the tick state, the line amount
 * and a BeadsListInfo holding the selection. Ticking and quantity changes go through GongMoney,
 * which updates the amount and selection maps and then calls the listener, so setTatalListener
 * must be called before rows are clicked.
 */
package com.norribex.ptx.wisdombeads.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.BeadsListDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 说明:佛珠列表适配器
 */
@SuppressLint("UseSparseArrays")
public class BeadsListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BeadsListInfo> list;
    private DisplayImageOptions options;
    /**
     * Scratch value for the checkbox handler. Each click reloads it from BoxMap for that row, so
     * it carries no per-row state between clicks.
     */
    private Boolean isChechBox=false;
    /**
     * Maps position to line amount, which is 0 for rows that are not ticked. The whole map is sent
     * to OnTotalListener.setTotal.
     */
    HashMap<Integer, Float> map = new HashMap<Integer, Float>();
    /**
     * Maps position to the one row view inflated for that position. Rows are kept here instead of
     * being recycled through convertView, so a row's checkbox, visibility and quantity text
     * survive scrolling.
     */
    HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
    HashMap<Integer,Boolean> BoxMap = new HashMap<Integer, Boolean>();
    /**
     * Maps position to the selection record handed to setItemData. Entries are created on first
     * bind, and cleanMap does not clear them.
     */
    HashMap<Integer,BeadsListInfo> beadsMap = new HashMap<Integer, BeadsListInfo>();
    public BeadsListAdapter(Context context) {
        this.context = context;
        // Images are cached on disk only and decoded as RGB_565. The loading drawable is shown
        // while loading, on failure and for an empty URL.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.beads_list_item_iv_loading)
                .showImageOnFail(R.drawable.beads_list_item_iv_loading)
                .showImageOnLoading(R.drawable.beads_list_item_iv_loading)
                .delayBeforeLoading(10).build();
    }

    /**
     * A null list leaves the current data in place, but the view is still refreshed.
     */
    public void setData(ArrayList<BeadsListInfo> list) {
        if(list!=null) {
            this.list = list;
        }
        this.notifyDataSetChanged();
    }
    /**
     * Resets tick state, amounts and cached rows. The next bind at each position then inflates a
     * new row and recreates its map entries, including its beadsMap record, since the put replaces
     * the old one.
     */
    public void cleanMap(){
        isChechBox=false;
        map.clear();
        viewMap.clear();
        BoxMap.clear();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        //自定义功佛珠item控件
        if(viewMap.get(position)==null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.beads_list_item, null);
            vh.item_puls_reduce = (LinearLayout) convertView.findViewById(R.id.beads_item_puls_reduce);
            vh.item_checkbox = (LinearLayout) convertView.findViewById(R.id.beads_item_checkbox);
            vh.item_checkbox_iv = (ImageView) convertView.findViewById(R.id.beads_item_checkbox_iv);
            vh.item_image = (ImageView) convertView.findViewById(R.id.beads_item_image);
            vh.item_name = (TextView) convertView.findViewById(R.id.beads_item_name);
            vh.item_danwei = (TextView) convertView.findViewById(R.id.beads_item_danwei);
            vh.item_money = (TextView) convertView.findViewById(R.id.beads_item_money);
            vh.item_content = (TextView) convertView.findViewById(R.id.beads_item_content);
            vh.item_reduce = (TextView) convertView.findViewById(R.id.beads_item_jian);
            vh.item_plus = (TextView) convertView.findViewById(R.id.beads_item_jia);
            vh.item_type = (TextView) convertView.findViewById(R.id.beads_item_type);
            vh.item_number = (TextView) convertView.findViewById(R.id.beads_item_number);
            convertView.setTag(vh);

            // A new row starts unticked with amount 0 and an empty selection record. Its quantity
            // text is whatever the layout holds, and getNumber reads an empty value as 1.
            BoxMap.put(position,false);
            map.put(position, 0f);
            beadsMap.put(position,new BeadsListInfo());
            viewMap.put(position,convertView);
        }else{
            // Later binds reuse the exact view cached for this position, so its earlier state is
            // kept.
            convertView = viewMap.get(position);
            vh =(ViewHolder)convertView.getTag();
        }
        final int mPosition=position;
        // Row content is always re-read from the list, so data passed to setData later shows up
        // even in cached rows.
        final BeadsListInfo beadsInfo = list.get(position);
        //设置图片
        ImageLoader.getInstance().displayImage(beadsInfo.goodsAttUrl, vh.item_image, options);
        //设置名称
        vh.item_name.setText(beadsInfo.goodsName);
        //设置价格
        vh.item_money.setText(beadsInfo.salePrice+"");
        //设置描述
        vh.item_content.setText(beadsInfo.goodsDesc);
        //设置类型
        String style = beadsMap.get(mPosition).seleteStyle;
        // Keeps the chosen style while it is one of this item's styles. A fresh record has a null
        // style and so falls back to index 0. strGoodsStyle must be non-null and non-empty.
        if (!Arrays.asList(beadsInfo.strGoodsStyle).contains(style)) {
            style = beadsInfo.strGoodsStyle[0];
        }
        vh.item_type.setText(style);
        //设置单位
        vh.item_danwei.setText("元/" + beadsInfo.unitName);

        //保存Item的值
        beadsMap.get(mPosition).goodsName = beadsInfo.goodsName;
        // The selection entry is refreshed from the current list item on each bind. The chosen
        // style is kept while it is one of this item's styles, else it is index 0.
        beadsMap.get(mPosition).salePrice = beadsInfo.salePrice;
        beadsMap.get(mPosition).goodsID = beadsInfo.goodsID;
        beadsMap.get(mPosition).seleteStyle = style;
        beadsMap.get(mPosition).discountRate = beadsInfo.discountRate;

        final ViewHolder holder=vh;
        vh.item_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the stored state for this row, not from the shared field's last
                // value. Ticking shows the quantity and style controls, and unticking hides them.
                isChechBox = BoxMap.get(mPosition);
                isChechBox=!isChechBox;
                if(isChechBox){
                    holder.item_checkbox_iv.setImageResource(R.drawable.beads_start_yes);
                    holder.item_puls_reduce.setVisibility(View.VISIBLE);
                    holder.item_type.setVisibility(View.VISIBLE);
                }else{
                    holder.item_checkbox_iv.setImageResource(R.drawable.beads_start_no);
                    holder.item_puls_reduce.setVisibility(View.GONE);
                    holder.item_type.setVisibility(View.GONE);
                }
                beadsMap.get(mPosition).isChechBox = isChechBox;
                BoxMap.put(mPosition,isChechBox);
                // The amount is recomputed with the current quantity. Unticking therefore sends 0
                // for this row, and ticking again restores price times quantity times discount.
                int number = getNumber(holder.item_number);
                GongMoney(beadsInfo.salePrice, number, mPosition,beadsInfo.discountRate);
            }
        });

        //品种选择
        vh.item_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only indexes 0 and 1 are offered, so strGoodsStyle needs at least two entries.
                // Choosing one updates the record and the label but does not call GongMoney, so
                // the listener learns of the new style only on the next tick or quantity change.
                ActionSheetDialog dialog = new ActionSheetDialog(context).builder();
                dialog.addSheetItem(beadsInfo.strGoodsStyle[0]+"（珠径18mm）", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                beadsMap.get(mPosition).seleteStyle=beadsInfo.strGoodsStyle[0];
                                holder.item_type.setText(beadsInfo.strGoodsStyle[0]);
                            }
                        });
                dialog.addSheetItem(beadsInfo.strGoodsStyle[1]+"（珠径15mm）", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                beadsMap.get(mPosition).seleteStyle=beadsInfo.strGoodsStyle[1];
                                holder.item_type.setText(beadsInfo.strGoodsStyle[1]);
                            }
                        });
                dialog.show();
            }
        });

        //减少按钮
        vh.item_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = getNumber(holder.item_number);
                // 计算总价格
                if (number > 1) {
                    number--;
                    GongMoney(beadsInfo.salePrice, number, mPosition,beadsInfo.discountRate);
                    holder.item_number.setText(number + "");
                }
            }
        });
        //增加按钮
        vh.item_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = getNumber(holder.item_number);
                // 计算总价格
                if (number < 999) {
                    number++;
                    GongMoney(beadsInfo.salePrice, number, mPosition,beadsInfo.discountRate);
                    holder.item_number.setText(number + "");
                }
            }
        });
        //手动修改数量
        vh.item_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = getNumber(holder.item_number);
                    // The quantity returned by the dialog is applied as given; this handler
                    // applies no 1 to 999 limit.
                    final BeadsListDialog dialog=new BeadsListDialog(context);
                    dialog.setNumber(number);
                    dialog.setOnBeads(new BeadsListDialog.OnBeadsListDialog() {
                        @Override
                        public void onBeadsDialog(int number) {
                            GongMoney(beadsInfo.salePrice, number, mPosition, beadsInfo.discountRate);
                            holder.item_number.setText(number+"");
                        }
                    });
            }
        });
        return convertView;
    }

    /**
     * Empty text counts as 1. Any other text must be a whole number, or parseInt throws
     * NumberFormatException.
     */
    private int getNumber(TextView et) {
        String tvNumber = et.getText().toString();
        int number;
        if ("".equals(tvNumber)) {
            number = 1;
        } else {
            number = Integer.parseInt(tvNumber);
        }
        return number;
    }

    /**
     * The line amount is number times price times discountRate, rounded by Utils.MathRound, but
     * only when the row is ticked; otherwise it is 0. For example, 3 beads at 20.0 with rate 0.5
     * gives 30.0 before rounding. The quantity is stored in the record even when the row is
     * unticked, and setItemData is called before setTotal.
     */
    private void GongMoney(float price, int number, int position,float discountRate) {
        float money = 0;
        // The row must already have been bound, because BoxMap.get returns null otherwise and
        // unboxing that null throws.
        boolean chechBox=BoxMap.get(position);
        if(chechBox) {
            float fMoney = (number * price)*discountRate;
            money =Utils.MathRound(fMoney);
        }
        beadsMap.get(position).beadNumber=number;
        map.put(position, money);
        tatalListener.setItemData(beadsMap,position);
        tatalListener.setTotal(map);
    }

    /**
     * Holds the child views of one row and is stored as the row view's tag.
     */
    class ViewHolder {
        public LinearLayout item_checkbox;
        public ImageView item_checkbox_iv;
        public ImageView item_image;
        public TextView item_name;
        public TextView item_danwei;
        public TextView item_money;
        public TextView item_content;
        public TextView item_reduce;
        public TextView item_plus;
        public TextView item_type;
        public TextView item_number;
        public LinearLayout item_puls_reduce;
    }
    /**
     * 数量总价格的回调
     */
    private OnTotalListener tatalListener;
    public void setTatalListener(OnTotalListener tatalListener) {
        this.tatalListener = tatalListener;
    }
    /**
     * After every GongMoney call it receives the whole amount map, and separately the whole
     * selection map along with the changed position.
     */
    public interface OnTotalListener {
        void setTotal(HashMap<Integer, Float> map);
        void setItemData(HashMap<Integer, BeadsListInfo>beadsMap,int position);
    }

}
