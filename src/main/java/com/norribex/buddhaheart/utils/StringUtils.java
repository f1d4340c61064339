/*
 * Derives image URL variants by adding a suffix to the file name, tests strings for emptiness or a
 * leading digit, and estimates how many lines a text needs across the screen width.
 */
package com.norribex.buddhaheart.utils;

import android.content.Context;
import android.text.TextPaint;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * 处理图片
	 * @param url
	 * @return
	 */
	public static String dealImageUrl(String url){
		// String.replace rewrites every ".png" in the URL, so "a/fo.png" becomes "a/fo_a.png";
		// other extensions come back unchanged.
		if (url.endsWith(".png")) {//佛和祖师的处理图片地址
			String replaceUrl = url.replace(".png", "_a.png");
			return replaceUrl;
		}
		return url;
	}
	
	public static String getBuddhaNameImage(String url){
		if (url.endsWith(".png")) {//佛和祖师的处理图片地址
			String replaceUrl = url.replace(".png", "_z.png");
			return replaceUrl;
		}
		return url;
	}
	
	/**
	 * 处理图片接口
	 * @param imageUrl
	 * @return
	 */
	public static String replaceUrl(String imageUrl) {
		// Inserts "_b" before the last dot, so "p/x.jpg" becomes "p/x_b.jpg". The URL must contain
		// a dot, and values that isNull accepts come back unchanged.
		if (!StringUtils.isNull(imageUrl)) {
			int lastIndex = imageUrl.lastIndexOf(".");
			String substring = imageUrl.substring(0, lastIndex);
			String postfix =imageUrl.substring(lastIndex, imageUrl.length());
			imageUrl  = substring +"_b"+postfix;
		}
		return imageUrl;
	}

	/**
	 * 判断是否为空，null，"",null格式字符串 
	 * @param value
	 * @return boolean值
	 */
	 public static boolean isNull(String value) {
		// Besides null and "", the literal strings "null" and "head.png" also count as empty.
		return value == null
			|| "".equals(value) 
			|| "null".equals(value)
			|| "head.png".equals(value);
	}

	/**
	 * 根据内容计算行数
	 * 
	 * @param tv
	 * @param content
	 * @param width
	 *            (dip)
	 * @return
	 */
	public static int getLineCount(Context context, TextView tv, String content, int width) {
		int lineCount = 0;
		if (isNull(content)) {
			return lineCount;
		}
		int screenWidth = ScreenUtil.getScreenWidthPix(context);
		TextPaint mTextPaint = tv.getPaint();
		int mTextViewWidth = (int) mTextPaint.measureText(content);// 返回文本占的总宽度
		width = ScreenUtil.dip2px(context, width);
		// The line count is the text's pixel width divided by the screen width minus the margin,
		// rounded up. For example, 1000 px of text on a 720 px screen, with a margin that dip2px
		// turns into 40 px, leaves 680 px per line; 1000 / 680 is 1 with a remainder, so the
		// result is 2 lines.
		int textShowWidth = screenWidth - width;
		lineCount = mTextViewWidth / textShowWidth;
		if (mTextViewWidth % textShowWidth != 0) {
			lineCount++;
		}
		return lineCount;
	}
	
	
	/**
	 * "Y"就返回true
	 * @param param
	 * @return
	 */
	public static boolean YToTrue(String param){
		
		return "Y".equals(param);
	}
	
	/**
	 * 判断字符串首字符是否是数字，null返回true
	 */
	public static boolean isNumeric(String str) {
		boolean flag = true;
		if (str != null) {
			Pattern pattern = Pattern.compile("[0-9]*");
			// Only the first character is tested, so "7ab" gives true; a non-null str must not be
			// empty.
			Matcher isNum = pattern.matcher(str.charAt(0) + "");
			if (!isNum.matches()) {
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}
}
