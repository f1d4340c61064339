/*
 * Tells a music-list listener to refresh when a delete-music broadcast arrives. It chooses a full
 * refresh or a per-category refresh according to the mode fixed at construction.
 */
package com.norribex.buddhaheart.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeleteMusicBR extends BroadcastReceiver {
	public static final String DELETE_MUSIC = "intent.action.delete_music_to_update_musiclist";
	
	public static final int UPDATE_ALL = 1;
	public static final int UPDATE_PART = 2;
	
	private UpdateMusicListListener listener;
	private int optType;
	
	public DeleteMusicBR(int optType, UpdateMusicListListener listener){
		this.optType = optType;
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(DELETE_MUSIC.equals(action)){
			// UPDATE_ALL always passes 0, which means refresh everything. UPDATE_PART passes the
			// songCategory extra, which also becomes 0 (a full refresh) when the extra is absent.
			// Any other optType does nothing.
			if(optType == UPDATE_ALL){
				if(listener != null){
					listener.updateMusicList(0);
				}
			}else if(optType == UPDATE_PART){
				int songCategory = intent.getIntExtra("songCategory", 0);
				if(listener != null){
					listener.updateMusicList(songCategory);
				}
			}
		}
	}
	
	public interface UpdateMusicListListener{
		/**
		 * 更新音乐列表<br />
		 * @param songCategory 为0时全部刷新，不为0时刷新该分类音乐列表
		 */
		public abstract void updateMusicList(int songCategory);
	}

}
