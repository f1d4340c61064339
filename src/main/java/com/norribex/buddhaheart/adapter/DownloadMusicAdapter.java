/*
 * Fills downloaded-song rows with name, size in megabytes, download count and a category label,
 * and shows a play, share and delete menu for each row. Row taps and menu actions do not play or
 * delete anything here. They are forwarded by position to an OnItemClickListener, which does that
 * work and then calls setData again. Sharing is the only action handled inside, through
 * ShareUtils.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.foyue.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DownloadMusicAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SongEntity> al;
	private DecimalFormat df;
	private OnItemClickListener onItemClickListener;

	public DownloadMusicAdapter(Context context) {
		this.context = context;
		// Always prints two decimals, so 3.5 shows as 3.50.
		df = new DecimalFormat("0.00");
	}

	public void setData(ArrayList<SongEntity> al) {
		// Keeps the caller's list itself rather than a copy, so changes the caller makes show up
		// on the next refresh.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.download_music_items, null);
			vh = new ViewHolder();
			vh.tv_music_type = (TextView) convertView
					.findViewById(R.id.tv_music_type_download);
			vh.tv_music_name = (TextView) convertView
					.findViewById(R.id.tv_download_music_name);
			vh.tv_music_size = (TextView) convertView
					.findViewById(R.id.tv_download_music_size);
			vh.tv_music_load_num = (TextView) convertView
					.findViewById(R.id.tv_download_music_load_num);
			vh.ll_option_menu = (LinearLayout) convertView
					.findViewById(R.id.ll_option_menu);
			vh.rl_music_local_items = (RelativeLayout) convertView
					.findViewById(R.id.rl_music_local_items);
			vh.ll_left_part = (LinearLayout) convertView
					.findViewById(R.id.ll_left_part);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final SongEntity song = al.get(position);
		vh.tv_music_name.setText(song.getSongName());
		// The playing song's name is drawn in gold and every other song in grey; both colours are
		// set so recycled rows do not keep the old one.
		if (song.isPlaying()) {
			vh.tv_music_name.setTextColor(Color.parseColor("#daa324"));
		} else {
			vh.tv_music_name.setTextColor(Color.parseColor("#555555"));
		}
		// Divides by 1024 * 1024 as a float so fractions survive; for example 3670016 gives 3.5,
		// shown as 3.50.
		float musicSize = song.getSongSize() / (1024 * 1024.0f);

		vh.tv_music_size.setText("共" + df.format(musicSize) + "M");
		vh.tv_music_load_num.setText("下载" + song.getSongLoadCount() + "次");
		int songCategory = song.getSongCategory();
		// Categories 6 to 10 each pick a label resource; any other value sets no label in this
		// pass.
		if (songCategory == 6) {
			vh.tv_music_type.setText(R.string.fanyin);
		} else if (songCategory == 7) {
			vh.tv_music_type.setText(R.string.songjing);
		} else if (songCategory == 8) {
			vh.tv_music_type.setText(R.string.shenghao);
		} else if (songCategory == 9) {
			vh.tv_music_type.setText(R.string.chunyue);
		} else if (songCategory == 10) {
			vh.tv_music_type.setText(R.string.shuqing);
		}
		// Listeners are attached again on every bind so they capture this row's current song and
		// position instead of those of a recycled row.
		vh.ll_option_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenuDialog(song, position);
			}
		});
		vh.ll_left_part.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onPlayOrStopMusic(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_music_type ;
		TextView tv_music_name ;
		TextView tv_music_size ;
		TextView tv_music_load_num ;
		LinearLayout ll_option_menu ;
		RelativeLayout rl_music_local_items ;
		LinearLayout ll_left_part ;
	}

	/**
	 * Builds the menu text from the song's playing state, so the first item reads pause while
	 * playing and play otherwise, followed by share and delete.
	 */
	private void popMenuDialog(final SongEntity songEntity, final int position) {
		ArrayList<String> menuAl = new ArrayList<String>();
		if (songEntity.isPlaying()) {
			menuAl.add("暂停");
		} else {
			menuAl.add("播放");
		}
		menuAl.add("分享");
		menuAl.add("删除");
		new ActionSheetDialog(context)
				.addSheetItem(
						menuAl,
						ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								// Cases 1 to 3 follow the order in which the three items were
								// added to menuAl.
								switch (which) {
								case 1:
									// 播放或暂停
									if (onItemClickListener != null) {
										onItemClickListener
												.onPlayOrStopMusic(position);
									}
									break;
								case 2:
									// 分享
									new ShareUtils(context).shareMusic(songEntity);
									break;
								case 3:
									// 删除
									if (onItemClickListener != null) {
										onItemClickListener.onDelete(position);
									}
									break;

								default:
									break;
								}

							}
						}).builder().show();
	}

	/**
	 * The host must implement this to act on taps. Without a listener, play and delete do nothing,
	 * while share still works.
	 */
	public interface OnItemClickListener {
		public void onPlayOrStopMusic(int position);

		public void onDelete(int position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
