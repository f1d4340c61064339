/*
 * Turns lines of an .lrc file into timed rows. createRows reads the leading bracket tags of one
 * line and makes one row for each valid time, using parseTime on every tag. compareTo orders rows
 * by time so a list can be sorted before display.
 */
package com.norribex.buddhaheart.lrcview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行歌词：开始时间（毫秒）和文字。按时间排序。
 */
public class LrcRow implements Comparable<LrcRow> {

	/** 开始时间，毫秒 */
	public long time;
	/** 歌词文字 */
	public String content;

	public LrcRow(long time, String content) {
		this.time = time;
		this.content = content;
	}

	/**
	 * 解析一行 .lrc 文本，如 "[00:12.30][01:40.00]歌词"，一个时间标签得到一行；
	 * 没有时间标签的行（空行、[ti:…]等信息标签）得到空列表。
	 */
	public static List<LrcRow> createRows(String line) {
		List<LrcRow> rows = new ArrayList<LrcRow>();
		if (line == null) {
			return rows;
		}
		// Trimming lets a tag still be read when the line starts with spaces.
		String rest = line.trim();
		List<Long> times = new ArrayList<Long>();
		// Each bracket tag is consumed whether or not it holds a time, so info tags before the
		// text do not end up in it.
		while (rest.startsWith("[")) {
			int close = rest.indexOf(']');
			// An unclosed bracket stops tag reading, and the rest of the line, bracket included,
			// becomes the text.
			if (close < 0) {
				break;
			}
			String tag = rest.substring(1, close).trim();
			long t = parseTime(tag);
			if (t >= 0) {
				times.add(t);
			}
			rest = rest.substring(close + 1);
		}
		String content = rest.trim();
		// Example: [00:12.30][01:40.00]text gives rows at 12300 and 100000 ms that share the same
		// text. A line with no valid time adds nothing.
		for (int i = 0; i < times.size(); i++) {
			rows.add(new LrcRow(times.get(i), content));
		}
		return rows;
	}

	/**
	 * mm:ss、mm:ss.xx、mm:ss.xxx 或 mm:ss:xx 转成毫秒，不是时间返回-1。
	 */
	static long parseTime(String tag) {
		// Splitting on both colon and dot makes mm:ss.xx and mm:ss:xx parse the same way.
		String[] parts = tag.split("[:.]");
		if (parts.length < 2 || parts.length > 3) {
			return -1;
		}
		try {
			long minutes = Long.parseLong(parts[0].trim());
			long seconds = Long.parseLong(parts[1].trim());
			long millis = 0;
			if (parts.length == 3) {
				String fraction = parts[2].trim();
				if (fraction.length() == 0 || fraction.length() > 3) {
					return -1;
				}
				// Example: fraction 3 gives 300 ms, 30 gives 300, and 305 gives 305.
				millis = Long.parseLong(fraction);
				// 一位是十分之一秒，两位是百分之一秒
				for (int i = fraction.length(); i < 3; i++) {
					millis *= 10;
				}
			}
			// Seconds must be 0 to 59, while minutes have no upper limit. Example: 01:40.00 gives
			// (60 + 40) * 1000 + 0 = 100000.
			if (minutes < 0 || seconds < 0 || seconds >= 60) {
				return -1;
			}
			return (minutes * 60 + seconds) * 1000 + millis;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public int compareTo(LrcRow another) {
		// Sorts ascending by time. Equal times compare as 0, so a stable sort keeps them in file
		// order.
		if (time < another.time) {
			return -1;
		}
		return time == another.time ? 0 : 1;
	}
}
