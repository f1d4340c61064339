/*
 * Lays out a bookshelf grid from the my_bookshelf_items layout, showing each Book's name on a
 * BookNameView with an empty or normal background. Sizes are computed once in the constructor from
 * the screen and applied to every row in getView. setData keeps the caller's list and redraws, and
 * a MoreItemsClick callback with share, read, write and load methods can be stored through
 * setMoreItemsClick.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.view.BookNameView;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class LocalBookAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Book> al;
    /**
     * One LayoutParams object for the item container, shared by all rows, so changing it would
     * resize every row at once.
     */
    private LinearLayout.LayoutParams lp;
    private RelativeLayout.LayoutParams flLP;
    private int itemsWidth;
    private int itemsHeight;

    public LocalBookAdapter(Context context) {
        this.context = context;
        // Each item is a third of the screen width and 172 dp tall; on a 1080-pixel-wide screen,
        // for example, every item is 360 pixels wide.
        itemsHeight = ScreenUtil.dip2px(context, 172);
        itemsWidth = ScreenUtil.getScreenWidthPix(context) / 3;
        lp = new LinearLayout.LayoutParams(itemsWidth, itemsHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.leftMargin = ScreenUtil.dip2px(context, 10);

        // The inner frame is 105 dp high, as wide as its content, and sits 15 dp above its
        // parent's bottom edge.
        int flHeight = ScreenUtil.dip2px(context, 105);
        flLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, flHeight);
        flLP.bottomMargin = ScreenUtil.dip2px(context, 15);
        //底部水平居中
        flLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * Null is ignored without a redraw; otherwise the list reference is kept, not copied.
     */
    public void setData(ArrayList<Book> al) {
        if (al != null) {
            this.al = al;
            notifyDataSetChanged();
        }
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

    @SuppressLint("InflateParams") @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       final ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_bookshelf_items, null);
            vh = new ViewHolder();
            vh.iv_delete_book = (ImageView) convertView.findViewById(R.id.iv_delete_book);
            vh.bookView = (BookNameView) convertView.findViewById(R.id.bookView);
            vh.rl_book_shelf_items = (RelativeLayout) convertView.findViewById(R.id.rl_book_shelf_items);
            vh.fl_book_shelf_items = (FrameLayout) convertView.findViewById(R.id.fl_book_shelf_items);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Layout params are set on every bind rather than only at inflation, so recycled rows are
        // sized too.
        vh.rl_book_shelf_items.setLayoutParams(lp);
        vh.fl_book_shelf_items.setLayoutParams(flLP);
        Book book = al.get(position);
        // Both cases set the name; only the background differs, chosen by Book.isEmpty.
        if (book.isEmpty()) {
            vh.bookView.setText(book.getBookName());
            vh.bookView.setEmptyBackGroundBg();
        } else {
            vh.bookView.setText(book.getBookName());
            vh.bookView.setNormalBackGroundBg();
        }
        return convertView;
    }



    class ViewHolder {
        ImageView iv_delete_book;
        BookNameView bookView;
        RelativeLayout rl_book_shelf_items;
        FrameLayout fl_book_shelf_items;
    }
    MoreItemsClick moreItemsClick;

    public void setMoreItemsClick(MoreItemsClick moreItemsClick) {
        this.moreItemsClick = moreItemsClick;
    }

    /**
     * One method per book action, each taking the position of the affected item.
     */
    public interface MoreItemsClick{
        void onShare(int postion);

        void onReadBook(int postion);

        void onWriteBook(int postion);

        void onLoad(int postion);
    }
}
