/*
 * Guesses a text file's character set from at most its first 64 KB. A byte-order mark picks UTF-8,
 * UTF-16LE or UTF-16BE. Otherwise a UTF-8 validity scan of the sample chooses between UTF-8 and
 * GBK, and a read error falls back to GBK.
 */
package com.norribex.buddhaheart.book;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文本文件编码判断：UTF-8（有无BOM）、UTF-16LE/BE（有BOM），其余按GBK。
 */
public class PagerUtils {

	/** 判断UTF-8时最多读取的字节数 */
	private static final int SAMPLE_SIZE = 64 * 1024;

	public static String getCharset(File file) {
		byte[] head = new byte[SAMPLE_SIZE];
		int length = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int n;
			// read may return fewer bytes than asked, so the loop keeps filling head until it is
			// full or the stream ends; an empty file leaves length 0, which passes the scan and
			// yields UTF-8.
			while (length < head.length && (n = in.read(head, length, head.length - length)) != -1) {
				length += n;
			}
		} catch (IOException e) {
			return "GBK";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
			return "UTF-8";
		}
		if (length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		if (length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		// The third argument is true only when the sample stopped before the file's end, so a
		// character split by the 64 KB cut is not counted as invalid.
		if (isUtf8(head, length, length < file.length())) {
			return "UTF-8";
		}
		return "GBK";
	}

	/**
	 * 字节是否都是合法的UTF-8序列。truncated为true时，末尾被截断的多字节字符不算错。
	 */
	private static boolean isUtf8(byte[] b, int length, boolean truncated) {
		int i = 0;
		while (i < length) {
			int c = b[i] & 0xFF;
			int follow;
			// Lead bytes 0x80 to 0xC1 and above 0xF4 match no branch below and reject the whole
			// sample.
			if (c < 0x80) {
				i++;
				continue;
			} else if (c >= 0xC2 && c <= 0xDF) {
				follow = 1;
			} else if (c >= 0xE0 && c <= 0xEF) {
				follow = 2;
			} else if (c >= 0xF0 && c <= 0xF4) {
				follow = 3;
			} else {
				return false;
			}
			// The last continuation byte would lie past the sample; e.g. length 10 and lead 0xE4
			// at i=8 needs bytes 9 and 10, and 10 is outside.
			if (i + follow >= length) {
				// 多字节字符被截断：只有读取范围没到文件末尾时才不算错
				return truncated;
			}
			for (int k = 1; k <= follow; k++) {
				if ((b[i + k] & 0xC0) != 0x80) {
					return false;
				}
			}
			i += follow + 1;
		}
		return true;
	}
}
