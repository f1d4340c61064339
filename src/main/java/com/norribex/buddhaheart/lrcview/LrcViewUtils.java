/*
 * Reads an .lrc file line by line and turns each line into rows through LrcRow.createRows. It
 * returns the rows sorted by time, or null when there is nothing to show.
 */
package com.norribex.buddhaheart.lrcview;

import com.norribex.buddhaheart.book.PagerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 读取 .lrc 歌词文件并解析成按时间排序的歌词行。
 */
public class LrcViewUtils {

	/**
	 * @param lrcPath 歌词文件路径（编码由PagerUtils.getCharset判断）
	 * @return 歌词行；路径为空、文件不存在或没有带时间的行时返回null
	 */
	public static List<LrcRow> getLrcRows(String lrcPath) {
		if (lrcPath == null) {
			return null;
		}
		File file = new File(lrcPath);
		// Directories, missing files and empty files return null before any reading starts.
		if (!file.isFile() || file.length() == 0) {
			return null;
		}
		List<LrcRow> rows = new ArrayList<LrcRow>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), PagerUtils.getCharset(file)));
			String line;
			while ((line = reader.readLine()) != null) {
				// 去掉可能的BOM
				if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
					// A byte order mark is not removed by trim(), so leaving it in place would
					// keep createRows from seeing the first line's time tags.
					line = line.substring(1);
				}
				rows.addAll(LrcRow.createRows(line));
			}
		} catch (IOException e) {
			// A read error keeps the rows read so far instead of failing the whole call.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					// A failure while closing is ignored, since the rows have already been read.
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		if (rows.isEmpty()) {
			return null;
		}
		// Sorting is needed because a line with several tags adds rows whose times can be far
		// apart.
		Collections.sort(rows);
		return rows;
	}
}
