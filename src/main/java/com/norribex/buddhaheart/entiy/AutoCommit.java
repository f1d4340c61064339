/*
 * Mutable static thresholds for beads, reading, copying, meditation and music; since they are not
 * final, any code can change them for every reader.
 */
package com.norribex.buddhaheart.entiy;

public class AutoCommit {
	
	//每拿多少次佛珠数量提交一次（超过一次，就会在首页出现提示）
	public static long every_commit_putibeads_count = 60;
	//每多少读经时间提交一次（超过，就会在首页出现提示）
	public static long every_commit_read_book_time = 180;
	//每多少抄经数量提交一次（超过，就会在首页出现提示）
	public static long every_commit_write_book_count = 100;
	//每多少冥想时间提交一次（超过，就会在首页出现提示）
	public static long every_commit_meditation_time = 300;
	//每多少音乐时间提交一次（超过，就会在首页出现提示）
	public static long every_commit_music_time = 180;

}
