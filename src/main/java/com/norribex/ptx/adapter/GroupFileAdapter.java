/*
 * Binds a list of GroupFile entries to list rows and sets up each row's action button from the
 * file's type and its fileLoadState. Web links open either a local copy, when one exists, or a
 * VIEW intent on the URL. Images open in a large-image viewer. Other uploads are handed to an
 * OnOptionListener to start a download, and the progress bar then shows file.progress whenever the
 * row is bound again. Rows only change when the adapter is notified, for example through setData.
 */
package com.norribex.ptx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.GroupFileConn;
import com.norribex.buddhaheart.temp.HelpCenterActivity;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupFile;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.OpenFileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GroupFileAdapter extends BaseAdapter {

	/**
	 * Stays null until setData is called. getCount treats null as an empty list, but getItem and
	 * getView index into it directly.
	 */
	private ArrayList<GroupFile> files;

	public static final int TYPE_NO_LOCAL_FILE = 0;

	public static final int TYPE_HAS_LOCAL_FILE = 1;

	private Context context;

	/**
	 * This context inflates rows, feeds Picasso and toasts, and starts activities from lookFile
	 * and from the open-file helper.
	 */
	public GroupFileAdapter(Context applicationContext) {
		context = applicationContext;
	}

	public void setData(ArrayList<GroupFile> fs) {
		// Keeps the caller's list reference rather than a copy, so changes the caller makes to
		// that list appear on the next redraw.
		files = fs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int pos) {
		return files.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Final copy of the position so the click listener below can pass it to onStartDownload.
		final int index = position;
		// Rows are recycled, and the holder caches child views on first inflate. Each branch below
		// must reset every view it touches, because a reused row still shows the previous file's
		// label, colors, listener and progress.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group_library_file_items, null);
			vh = new ViewHolder();
			vh.iv_file_type = (ImageView) convertView
					.findViewById(R.id.iv_file_type);
			vh.tv_option_file = (TextView) convertView
					.findViewById(R.id.tv_option_file);
			vh.tv_file_name = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			vh.tv_visit_count = (TextView) convertView
					.findViewById(R.id.tv_visit_count);
			vh.tv_file_size = (TextView) convertView
					.findViewById(R.id.tv_file_size);
			vh.tv_file_uploader = (TextView) convertView
					.findViewById(R.id.tv_file_uploader);
			vh.tv_file_upload_time = (TextView) convertView
					.findViewById(R.id.tv_file_upload_time);
			vh.pb_file = (ProgressBar) convertView.findViewById(R.id.pb_file);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final GroupFile file = files.get(position);
		int fileType = file.fileType;
		// Link rows show a view action, hide the size and zero the progress bar.
		if (fileType == GroupFile.LINKS) {// 网络链接
			vh.tv_option_file.setText("查看");
			vh.tv_option_file.setTextColor(Color.BLACK);
			vh.tv_option_file
					.setBackgroundResource(R.drawable.look_group_library_file);
			vh.tv_option_file.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The state is read when the row is clicked, not when it is bound. 2 means
					// downloaded, 1 downloading and 0 not downloaded, following the inline notes.
					int fileLoadState = file.fileLoadState;
					if (fileLoadState == 2) {// 已经下载完成
						String docPath = file.docPath;
						if (docPath != null) {// 本地存在该文件
							File docfile = new File(docPath);
							// A stored docPath whose file no longer exists falls back to opening
							// the link URL.
							if (docfile != null && docfile.exists()) {// 直接打开该文件
								OpenFileUtils util = new OpenFileUtils(context);
								util.openFile(docfile);
							} else {
								// 文件不存在
								lookFile(file);
							}
						} else {
							lookFile(file);
						}
						// A visit is recorded in state 2 and state 0, whether a local file or the
						// link was opened. Clicks during a download record nothing.
						GroupFileConn.addGroDocDownRecord(context, file.docID);
					} else if (fileLoadState == 1) {// 正在下载
						ToastUtils.showShot(context, "该文件正在下载！");
					} else if (fileLoadState == 0) {// 未下载
						lookFile(file);
						GroupFileConn.addGroDocDownRecord(context, file.docID);
					}
				}
			});
			vh.tv_visit_count.setText("访问" + file.fileVistorCount + "次");

			vh.tv_file_size.setVisibility(View.GONE);

			vh.pb_file.setProgress(0);
			vh.iv_file_type.setImageResource(R.drawable.file_format_links);
		} else if (fileType == GroupFile.LOCAL_UPLOAD) {// 普通文件
			final int fileLoadState = file.fileLoadState;
			// MyUtils.isImageFile returns 0 for image formats, so 0 here means image. Any other
			// value is treated as a downloadable document.
			final int isImage = MyUtils.isImageFile(file.fileFormat);
			// Images get view wording and other files get download wording on the label and the
			// counter. The state branches below may overwrite the label.
			if (isImage == 0) {// 图片
				vh.tv_option_file.setText("查看");
				vh.tv_option_file.setTextColor(Color.BLACK);
				vh.tv_option_file
						.setBackgroundResource(R.drawable.look_group_library_file);
				vh.tv_visit_count.setText("访问" + file.fileVistorCount + "次");
			} else {
				vh.tv_option_file.setText("下载");
				vh.tv_option_file.setTextColor(Color.WHITE);
				vh.tv_option_file
						.setBackgroundResource(R.drawable.down_load_group_library_file);
				vh.tv_visit_count.setText("下载" + file.fileVistorCount + "次");
			}
			// Not downloaded: an image records a visit and opens fileUrl in the big-image viewer,
			// while any other file goes to optionListener. With no listener set, the click does
			// nothing.
			if (fileLoadState == 0) {// 未下载
				vh.tv_option_file.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isImage == 0) {// 图片
							GroupFileConn.addGroDocDownRecord(context,
									file.docID);
							GotoUtils.lookLibraryBigImage(context, file.fileUrl);
						} else {
							if (optionListener != null)
								optionListener.onStartDownload(file, index);
						}
					}
				});
				vh.pb_file.setProgress(0);
			} else if (fileLoadState == 1) {// 正在下载
				vh.tv_option_file.setText("下载中");
				vh.tv_option_file.setTextColor(Color.WHITE);
				vh.tv_option_file
						.setBackgroundResource(R.drawable.down_load_group_library_file);
				vh.tv_option_file.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ToastUtils.showShot(context, "该文件正在下载中。。。");
					}
				});
				vh.pb_file.setProgress(file.progress);
			} else if (fileLoadState == 2) {// 已经下载完成
				vh.tv_option_file.setText("查看");
				vh.tv_option_file.setTextColor(Color.BLACK);
				vh.tv_option_file
						.setBackgroundResource(R.drawable.look_group_library_file);
				vh.tv_option_file.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String docPath = file.docPath;
						int isImage=MyUtils.isImageFile(file.fileFormat);
						if (isImage != 0) {// 非图片
							if (docPath != null) {// 打开文件
								File localFile = new File(docPath);
								if (localFile != null && localFile.exists()) {
									OpenFileUtils util = new OpenFileUtils(
											context);
									util.openFile(localFile);
								} else {
									ToastUtils.showShot(context, "文件不存在！");
								}
							}
						}
					}
				});
				vh.pb_file.setProgress(100);
			}

			// The size must be made visible again here, because link rows hide it and a recycled
			// link row would otherwise keep it hidden.
			vh.tv_file_size.setVisibility(View.VISIBLE);
			vh.tv_file_size.setText(file.fileSize);

			int formatImageId = file.formatImageId;
			// A nonzero drawable id from the entity takes priority. Otherwise a remote thumbnail
			// is cropped to the view and decoded as RGB_565, which uses two bytes per pixel
			// instead of four.
			if (formatImageId != 0) {
				Picasso.with(context).load(formatImageId).into(vh.iv_file_type);
			} else {
				String imageUrl = file.imageUrl;
				if (!StringUtils.isNull(imageUrl)) {
					Picasso.with(context).load(imageUrl).fit().centerCrop()
							.config(Bitmap.Config.RGB_565).into(vh.iv_file_type);
				}
			}

		}
		// These fields are set for both file types; rows with any other fileType get only these
		// three texts.
		vh.tv_file_name.setText(file.fileName);
		vh.tv_file_uploader.setText(file.uploaderNickName);
		vh.tv_file_upload_time.setText(file.createDate);

		return convertView;
	}

	/**
	 * Holds a row's cached child views and is stored as the row's tag, so findViewById runs once
	 * per inflated row.
	 */
	class ViewHolder {
		ImageView iv_file_type;
		TextView tv_option_file;
		TextView tv_file_name;
		TextView tv_visit_count;
		TextView tv_file_size;
		TextView tv_file_uploader;
		TextView tv_file_upload_time;
		ProgressBar pb_file;
	}

	/**
	 * Optional; while it is null, clicking a not-yet-downloaded non-image file has no effect.
	 */
	private OnOptionListener optionListener;

	public interface OnOptionListener {
		void onStartDownload(GroupFile file, int position);
	}

	public void setOptionListener(OnOptionListener optionListener) {
		this.optionListener = optionListener;
	}

	/**
	 * Opens fileUrl with an ACTION_VIEW intent. If starting it throws, for example when no app
	 * handles the URI, HelpCenterActivity opens with the URL and the GroupFile as extras. A null
	 * URL does nothing.
	 */
	private void lookFile(GroupFile file) {
		String fileUrl = file.fileUrl;
		if (fileUrl != null) {
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri url = Uri.parse(fileUrl);
				intent.setData(url);
				context.startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent(context, HelpCenterActivity.class);
				intent.putExtra("url", fileUrl);
				intent.putExtra("groupFile", file);
				context.startActivity(intent);
			}
		}
	}

}
