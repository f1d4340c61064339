/*
 * Lists downloadable books with an icon chosen by usage type, the name, a formatted size, the
 * download count and a download button whose look follows the book's load state. Tapping the
 * button asks the registered OnDownLoadListener to download that position, but only while the book
 * is still not downloaded. The button's look changes only when getView runs again with an updated
 * load state.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class OnLineBookAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Book> al;
	private OnDownLoadListener onDownLoadListener;
	public OnLineBookAdapter(Context context){
		this.context = context;
	}
	public void setData(ArrayList<Book> tempAl){
		if(tempAl != null){
			// A shallow copy. Later adds or removes on the caller's list do not reach this adapter
			// until setData is called again, but the Book objects are shared, so their load-state
			// changes are seen. A null list is ignored without notifying.
			this.al = (ArrayList<Book>)tempAl.clone();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.online_book_items,null);
			vh = new ViewHolder();
			vh.iv_book_image = (ImageView)convertView.findViewById(R.id.iv_book_image);
			vh.tv_book_name = (TextView)convertView.findViewById(R.id.tv_online_book_name);
			vh.tv_book_size = (TextView)convertView.findViewById(R.id.tv_online_book_size);
			vh.tv_book_load_num = (TextView)convertView.findViewById(R.id.tv_online_book_load_num);
			vh.tv_load = (TextView)convertView.findViewById(R.id.tv_load_online_book);
			vh.ll_download = (LinearLayout)convertView.findViewById(R.id.ll_load_online_book);
			vh.rl_book_items = (RelativeLayout)convertView.findViewById(R.id.rl_book_items);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		Book book = al.get(position);
		String useType = book.getUseType();
		// A use type matching none of the three sets no image, so a recycled row keeps the
		// previous book's icon.
		if(Book.UseType.READ.equals(useType)){
			vh.iv_book_image.setImageResource(R.drawable.book_only_read_icon);
		}else if(Book.UseType.WRITE.equals(useType)){
			vh.iv_book_image.setImageResource(R.drawable.book_only_write_icon);
		}else if(Book.UseType.READ_WRITE.equals(useType)){
			vh.iv_book_image.setImageResource(R.drawable.book_read_write_icon);
		}
		vh.tv_book_name.setText(book.getBookName());
		vh.tv_book_size.setText("共"+ MyFileUtils.countSize(book.getBookSize()));
		vh.tv_book_load_num.setText("下载"+book.getBookDownLoadCount()+"次");
		// 下载状态：0 未下载，1 下载中，2 已下载
		int load_state = book.getLoadState();
		// Likewise, a load state other than these three leaves a recycled row's previous button
		// look.
		if (load_state == Book.HAS_LOAD) {
			vh.tv_load.setBackgroundResource(R.drawable.has_download);
			vh.tv_load.setText("");
		} else if (load_state == Book.NO_LOAD) {
			vh.tv_load.setBackgroundResource(R.drawable.no_download);
			vh.tv_load.setText("");
		}else if (load_state == Book.LOADING) {
			// Clears the background so that only the "下载中" text shows.
			vh.tv_load.setBackgroundDrawable(null);
			vh.tv_load.setText("下载中");
		}
		final int currentPosition = position;
		vh.ll_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the state at tap time rather than the one drawn, so a book that has become
				// LOADING or HAS_LOAD since then is not requested again.
				int load_state = al.get(currentPosition).getLoadState();
				if (load_state == Book.NO_LOAD) {// 未下载
					if(onDownLoadListener != null){
						onDownLoadListener.onDownLoad(currentPosition);
					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder{
		ImageView iv_book_image;
		TextView tv_book_name;
		TextView tv_book_size;
		TextView tv_book_load_num;
		TextView tv_load;
		LinearLayout ll_download;
		RelativeLayout rl_book_items;
	}
	
	
	//---------------------------------------
	// 下载回调接口
	public interface OnDownLoadListener{
		/**
		 * 下载监听
		 */
		public void onDownLoad(int position);
	}
	
	public void setOnDownLoadListener(OnDownLoadListener onDownLoadListener){
		this.onDownLoadListener = onDownLoadListener;
	}
}
