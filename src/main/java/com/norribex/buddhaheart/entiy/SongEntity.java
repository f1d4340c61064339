/*
 * Local audio cache entry, mapped by the xUtils @Table annotation to the table SongEntity and
 * extending BaseEntity. It tracks a song's id, name, remote audio and lyric URLs, local paths,
 * size, category, play position, a playing flag and a download state. loadState takes the NO_LOAD,
 * LOADING and HAS_LOAD codes and starts at NO_LOAD, so a new entry reads as not downloaded until
 * setLoadState changes it.
 */
package com.norribex.buddhaheart.entiy;

import com.lidroid.xutils.db.annotation.Table;

/**
 * Function: 本地缓存 音频
 */
@Table(name = "SongEntity")
public class SongEntity extends BaseEntity {

    /**
     * Load state codes 0, 1 and 2 for loadState; setLoadState accepts any int, so only these three
     * carry named meanings.
     */
    public static final int NO_LOAD = 0;
    public static final int LOADING = 1;
    public static final int HAS_LOAD = 2;
    /**
     * 华厄ID
     */
    public String norribexID;
    /**
     * 歌曲 ID,用来唯一标示歌曲
     */
    private String songId;
    /**
     * 歌曲 名称
     */
    private String songName;
    /**
     * 歌曲加载地址
     */
    private String songLoadUrl;
    /**
     * 歌词加载地址
     */
    private String lyricLoadUrl;
    /**
     * 歌曲分类
     */
    private int songCategory;
    /**
     * 歌曲 地址
     */
    private String songPath;
    /**
     * 歌词 地址
     */
    private String lyricPath;
    /**
     * 歌曲大小
     */
    private long songSize;
    /**
     * 存数据库时候赋值
     */
    private String songLoadCount;

    public String getSongId() {
        return songId;
    }

    public void setSongId(String pSongId) {
        songId = pSongId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String pSongName) {
        songName = pSongName;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String pSongPath) {
        songPath = pSongPath;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String pLyricPath) {
        lyricPath = pLyricPath;
    }

    public String getSongLoadUrl() {
        return songLoadUrl;
    }

    public void setSongLoadUrl(String pSongLoadUrl) {
        songLoadUrl = pSongLoadUrl;
    }

    public String getLyricLoadUrl() {
        return lyricLoadUrl;
    }

    public void setLyricLoadUrl(String pLyricLoadUrl) {
        lyricLoadUrl = pLyricLoadUrl;
    }

    public int getSongCategory() {
        return songCategory;
    }

    public void setSongCategory(int pSongCategory) {
        songCategory = pSongCategory;
    }

    public int getSongPlayPosition() {
        return songPlayPosition;
    }

    public void setSongPlayPosition(int pSongPlayPosition) {
        songPlayPosition = pSongPlayPosition;
    }

    public long getSongSize() {
        return songSize;
    }

    public void setSongSize(long pSongSize) {
        songSize = pSongSize;
    }

    public String getSongLoadCount() {
        return songLoadCount;
    }

    /**
     * songLoadCount is a String that, per its field comment, is assigned when the entry is saved
     * to the database.
     */
    public void setSongLoadCount(String pSongLoadCount) {
        songLoadCount = pSongLoadCount;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean pIsPlaying) {
        isPlaying = pIsPlaying;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int pLoadState) {
        loadState = pLoadState;
    }

    /**
     * Declared after the accessors that use them; field position in a Java class does not affect
     * access, so getSongPlayPosition and isPlaying read them normally.
     */
    private int songPlayPosition;

    private boolean isPlaying;
    /**
     * NO_LOAD is 0, the same as the int default, so this initializer makes the start state
     * explicit without changing its value.
     */
    private int loadState = NO_LOAD;

    public SongEntity() {
        super();
    }

    @Override
    public String toString() {
        // Lists only id, name, category and load state. Paths, URLs, size and norribexID are left
        // out.
        return "SongEntity [songId=" + songId + ", songName=" + songName
                + ", songCategory=" + songCategory + ", loadState=" + loadState
                + "]";
    }

}
