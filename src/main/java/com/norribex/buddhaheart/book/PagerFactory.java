/*
 * Splits a whole text file, held as bytes, into pages of lines that fit the width and the line
 * count derived from the font size, then renders the current page into a BookTextView. All
 * positions are byte offsets. pageDown lays out forward from m_mbBufEnd and moves it past the
 * page, while pageUp walks back from m_mbBufBegin by one page's worth of lines. nextPage and
 * prePage combine these two and keep m_lines as the current page. setView lays out lazily when
 * m_lines is empty, which openBookFile and setReadProgress arrange, then passes the percent to the
 * PageWidget if one was set. Newlines are found as raw 0x0a bytes, or as two-byte units when the
 * charset name starts with UTF-16.
 */
package com.norribex.buddhaheart.book;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * 经书分页：按给定编码读入文本文件，按控件宽高和字号把文字切成一页页的行，
 * 并把当前页写进BookTextView（文字、字号、颜色、背景、经名颜色），阅读百分比交给PageWidget显示。
 * 阅读位置都是文件中的字节位置：当前页从m_mbBufBegin开始，到m_mbBufEnd之前结束。
 */
public class PagerFactory {

	/** 字号档位，0最大，4最小（与阅读设置面板的顺序一致），单位sp */
	private static final int[] FONT_SIZES_SP = { 24, 21, 18, 16, 14 };
	/** 日间模式的纸张底色 */
	private static final int PAPER_COLOR = Color.parseColor("#f3e7cf");

	private Context context;
	private int m_width;
	private int m_height;

	/**
	 * Bytes of the whole file; m_mbBufLen counts the bytes actually read and is the upper bound
	 * for every position.
	 */
	private byte[] m_mbBuf;
	private int m_mbBufLen;
	private int m_mbBufBegin;
	private int m_mbBufEnd;
	/** 文件开头BOM的字节数，阅读位置不会小于它 */
	private int m_bomLen;
	private String m_strCharsetName = "UTF-8";

	/**
	 * Lines of the current page; when empty, setView must lay out a page from m_mbBufBegin.
	 */
	private Vector<String> m_lines = new Vector<String>();

	private Paint m_paint;
	private int m_fontSize;
	private float m_lineSpaceExtra;
	private int m_marginWidth;
	private int m_marginTop;
	private int m_marginBottom;
	private float m_visibleWidth;
	private float m_visibleHeight;
	/**
	 * Lines per page as computed by measureLineCount, which is always at least 1, so pageDown adds
	 * a line on each pass.
	 */
	private int m_lineCount;

	private int m_textColor = Color.parseColor("#764b11");
	private int m_bookNameColor = Color.parseColor("#999999");
	private int m_backColor = PAPER_COLOR;
	private boolean m_isColorBg;

	private boolean m_isfirstPage;
	private boolean m_islastPage;

	private PageWidget pageWidget;

	public PagerFactory(Context context, int width, int height) {
		this.context = context;
		m_width = width;
		m_height = height;
		m_marginWidth = dp(20);
		// 上边留出BookTextView画经名的位置，下边留出PageWidget画时间、进度、电量的位置
		m_marginTop = dp(40);
		m_marginBottom = dp(36);
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setTextAlign(Paint.Align.LEFT);
		setM_fontSize(2);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 打开经书文件。
	 * @param bookFile 文件
	 * @param charsetName 文件编码
	 */
	public void openBookFile(File bookFile, String charsetName) throws IOException {
		if (charsetName != null) {
			m_strCharsetName = charsetName;
		}
		long length = bookFile.length();
		InputStream in = new FileInputStream(bookFile);
		try {
			// A single read may return fewer bytes than asked for, so reads repeat until the
			// buffer is full or the stream ends.
			byte[] buf = new byte[(int) length];
			int read = 0;
			int n;
			while (read < buf.length && (n = in.read(buf, read, buf.length - read)) != -1) {
				read += n;
			}
			m_mbBuf = buf;
			m_mbBufLen = read;
		} finally {
			in.close();
		}
		m_bomLen = getBomLength();
		// Both positions start just after the BOM and m_lines is cleared, so the next setView lays
		// out the first page.
		m_mbBufBegin = m_bomLen;
		m_mbBufEnd = m_bomLen;
		m_lines.clear();
	}

	private int getBomLength() {
		if (m_mbBufLen >= 3 && (m_mbBuf[0] & 0xFF) == 0xEF && (m_mbBuf[1] & 0xFF) == 0xBB
				&& (m_mbBuf[2] & 0xFF) == 0xBF) {
			return 3;
		}
		if (m_mbBufLen >= 2 && (((m_mbBuf[0] & 0xFF) == 0xFF && (m_mbBuf[1] & 0xFF) == 0xFE)
				|| ((m_mbBuf[0] & 0xFF) == 0xFE && (m_mbBuf[1] & 0xFF) == 0xFF))) {
			// A two-byte BOM is skipped only when the charset is UTF-16; otherwise those bytes
			// remain part of the text.
			return isUtf16() ? 2 : 0;
		}
		return 0;
	}

	private boolean isUtf16() {
		return m_strCharsetName.toUpperCase(Locale.US).startsWith("UTF-16");
	}

	private boolean isUtf16Le() {
		return "UTF-16LE".equalsIgnoreCase(m_strCharsetName);
	}

	/** 从pos开始读一段（含末尾换行） */
	private byte[] readParagraphForward(int pos) {
		int i = pos;
		if (isUtf16()) {
			boolean le = isUtf16Le();
			// Reads in two-byte units and stops after a newline unit. Any name other than UTF-16LE
			// is matched in big-endian order, and a lone trailing byte is left out.
			while (i < m_mbBufLen - 1) {
				byte b0 = m_mbBuf[i++];
				byte b1 = m_mbBuf[i++];
				if ((le && b0 == 0x0a && b1 == 0x00) || (!le && b0 == 0x00 && b1 == 0x0a)) {
					break;
				}
			}
		} else {
			while (i < m_mbBufLen) {
				if (m_mbBuf[i++] == 0x0a) {
					break;
				}
			}
		}
		int size = i - pos;
		byte[] buf = new byte[size];
		System.arraycopy(m_mbBuf, pos, buf, 0, size);
		return buf;
	}

	/** 读pos之前的一段（pos前面紧挨的换行算在这一段里） */
	private byte[] readParagraphBack(int pos) {
		int i;
		if (isUtf16()) {
			boolean le = isUtf16Le();
			i = pos - 2;
			while (i > m_bomLen) {
				byte b0 = m_mbBuf[i - 2];
				byte b1 = m_mbBuf[i - 1];
				if ((le && b0 == 0x0a && b1 == 0x00) || (!le && b0 == 0x00 && b1 == 0x0a)) {
					break;
				}
				i -= 2;
			}
		} else {
			// The scan starts one byte before pos, so a newline right before pos stays in this
			// paragraph. For "ab\ncd\n" with pos 6, the scan stops at 3 and returns "cd\n".
			i = pos - 1;
			while (i > m_bomLen) {
				if (m_mbBuf[i - 1] == 0x0a) {
					break;
				}
				i--;
			}
		}
		// Keeps the start from falling before the end of the BOM when pos is at or right next to
		// it.
		if (i < m_bomLen) {
			i = m_bomLen;
		}
		int size = pos - i;
		byte[] buf = new byte[size];
		System.arraycopy(m_mbBuf, i, buf, 0, size);
		return buf;
	}

	private String decode(byte[] bytes) {
		try {
			return new String(bytes, m_strCharsetName);
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform charset when the name is unknown; byteLength does the
			// same, so both agree.
			return new String(bytes);
		}
	}

	private int byteLength(String s) {
		if (isUtf16()) {
			// UTF-16每个char两个字节，不计BOM
			return s.length() * 2;
		}
		try {
			return s.getBytes(m_strCharsetName).length;
		} catch (UnsupportedEncodingException e) {
			return s.getBytes().length;
		}
	}

	/** 去掉段尾的换行，返回换行部分 */
	private static int newlineLength(String s) {
		// Counts trailing CR and LF chars; for example, "abc\r\n" gives 2. Callers split the
		// paragraph at that point.
		int n = 0;
		int i = s.length() - 1;
		while (i >= 0 && (s.charAt(i) == '\n' || s.charAt(i) == '\r')) {
			n++;
			i--;
		}
		return n;
	}

	/** 一行能放下的字数，至少1 */
	private int breakLine(String s) {
		int n = m_paint.breakText(s, true, m_visibleWidth, null);
		// At least one char goes on each line, so a char wider than the line still advances and
		// the layout loops end.
		return n > 0 ? n : 1;
	}

	/**
	 * 从m_mbBufEnd开始排满一页，m_mbBufEnd移到这一页之后。
	 */
	private Vector<String> pageDown() {
		Vector<String> lines = new Vector<String>();
		while (lines.size() < m_lineCount && m_mbBufEnd < m_mbBufLen) {
			byte[] para = readParagraphForward(m_mbBufEnd);
			// The end first moves past the whole paragraph; if the paragraph is split across
			// pages, the remainder is backed out below.
			m_mbBufEnd += para.length;
			String full = decode(para);
			int nl = newlineLength(full);
			String text = full.substring(0, full.length() - nl);
			String newline = full.substring(full.length() - nl);
			if (text.length() == 0) {
				// An empty paragraph still takes one blank line.
				lines.add(text);
				continue;
			}
			while (text.length() > 0 && lines.size() < m_lineCount) {
				int n = breakLine(text);
				lines.add(text.substring(0, n));
				text = text.substring(n);
			}
			if (text.length() > 0) {
				// 页满了，段落剩下的部分留给下一页
				m_mbBufEnd -= byteLength(text + newline);
			}
		}
		return lines;
	}

	/**
	 * 从m_mbBufBegin往前排满一页，m_mbBufBegin移到那一页的开头。
	 */
	private void pageUp() {
		List<String> lines = new ArrayList<String>();
		List<Integer> sizes = new ArrayList<Integer>();
		int pos = m_mbBufBegin;
		// Each earlier paragraph is laid out in full from its own start, because line breaks
		// depend on where the text begins. Its lines are then put in front of those already
		// collected.
		while (lines.size() < m_lineCount && pos > m_bomLen) {
			byte[] para = readParagraphBack(pos);
			pos -= para.length;
			String full = decode(para);
			int nl = newlineLength(full);
			String text = full.substring(0, full.length() - nl);
			List<String> paraLines = new ArrayList<String>();
			List<Integer> paraSizes = new ArrayList<Integer>();
			if (text.length() == 0) {
				paraLines.add(text);
				paraSizes.add(0);
			}
			while (text.length() > 0) {
				int n = breakLine(text);
				String line = text.substring(0, n);
				paraLines.add(line);
				paraSizes.add(byteLength(line));
				text = text.substring(n);
			}
			// 换行的字节算在段落最后一行
			int last = paraSizes.size() - 1;
			paraSizes.set(last, paraSizes.get(last) + byteLength(full.substring(full.length() - nl)));
			lines.addAll(0, paraLines);
			sizes.addAll(0, paraSizes);
		}
		// Extra lines at the front are dropped and their bytes added back to pos. With 3 lines per
		// page and sizes [6, 6, 4, 6, 3], the first two lines go and pos moves forward by 12.
		while (lines.size() > m_lineCount) {
			lines.remove(0);
			pos += sizes.remove(0);
		}
		m_mbBufBegin = pos;
	}

	/**
	 * 翻到上一页；已在第一页时不动，isfirstPage()为true。
	 */
	public void prePage() throws IOException {
		// The first-page flag is changed only in this method.
		if (m_mbBufBegin <= m_bomLen) {
			m_mbBufBegin = m_bomLen;
			m_isfirstPage = true;
			return;
		}
		m_isfirstPage = false;
		m_lines.clear();
		pageUp();
		// The page is laid out forward again from the new start, so m_lines and m_mbBufEnd both
		// come from pageDown.
		m_mbBufEnd = m_mbBufBegin;
		m_lines = pageDown();
	}

	/**
	 * 翻到下一页；已在最后一页时不动，islastPage()为true。
	 */
	public void nextPage() throws IOException {
		if (m_mbBufEnd >= m_mbBufLen) {
			m_islastPage = true;
			return;
		}
		m_islastPage = false;
		m_lines.clear();
		// The previous end becomes the new start, so consecutive pages follow each other with no
		// gap or overlap in bytes.
		m_mbBufBegin = m_mbBufEnd;
		m_lines = pageDown();
	}

	/**
	 * 把当前页画进view；当前页的行为空时先从阅读位置排版。
	 */
	public void setView(BookTextView view) {
		if (m_lines.size() == 0) {
			// This lazy layout runs after openBookFile, after setReadProgress, or whenever the
			// page lines are empty.
			m_mbBufEnd = m_mbBufBegin;
			m_lines = pageDown();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m_lines.size(); i++) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(m_lines.get(i));
		}
		view.setGravity(Gravity.TOP | Gravity.LEFT);
		view.setIncludeFontPadding(false);
		// Uses the same size and spacing as the probe in measureLineCount, so m_lineCount lines
		// fit the padded area.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_fontSize);
		view.setLineSpacing(m_lineSpaceExtra, 1f);
		view.setPadding(m_marginWidth, m_marginTop, m_marginWidth, m_marginBottom);
		view.setTextColor(m_textColor);
		view.setBookNameColor(m_bookNameColor);
		// The background is the day paper color unless a color was chosen through setM_backColor
		// or setColorBg(true).
		view.setBackgroundColor(m_isColorBg ? m_backColor : PAPER_COLOR);
		view.setText(sb.toString());
		if (pageWidget != null) {
			pageWidget.setReadPercent(getPercentText());
			pageWidget.setShownView(view);
		}
	}

	private String getPercentText() {
		// Based on the page end: 5120 of 20480 bytes gives "25.0%", and an empty file gives
		// "0.0%".
		float percent = m_mbBufLen == 0 ? 0 : m_mbBufEnd * 100f / m_mbBufLen;
		return String.format(Locale.US, "%.1f%%", percent);
	}

	/**
	 * 滑块给出的字节位置往前对齐到所在段落的开头。
	 */
	public int pageUpPagePosition(int position) {
		if (m_mbBufLen == 0) {
			return 0;
		}
		// Clamped to the last byte. In UTF-16 the position is moved down to an even distance from
		// the BOM, so it starts a two-byte unit.
		int pos = Math.max(m_bomLen, Math.min(position, m_mbBufLen - 1));
		if (isUtf16() && (pos - m_bomLen) % 2 != 0) {
			pos--;
		}
		if (pos <= m_bomLen) {
			return m_bomLen;
		}
		// pos所在段落的开头 = pos之前那一段的结束位置之后
		int step = isUtf16() ? 2 : 1;
		byte[] para = readParagraphBack(pos + step);
		// Reading back from one unit past pos keeps the byte at pos in its own paragraph. For
		// "ab\ncd\n" and position 4, the paragraph read is bytes 3 and 4, so the result is 3. A
		// newline byte never appears inside a UTF-8 multi-byte char, so a position inside such a
		// char still yields a char boundary.
		return pos + step - para.length;
	}

	public Vector<String> getM_lines() {
		return m_lines;
	}

	/** 当前页开始的字节位置（保存为阅读进度） */
	public int getReadProgress() {
		return m_mbBufBegin;
	}

	/** 设置阅读位置（字节），下一次setView从这里排版 */
	public void setReadProgress(int readProgress) {
		// Unlike pageUpPagePosition, this allows the end of the buffer and does not move the
		// position to a paragraph start.
		int pos = Math.max(m_bomLen, Math.min(readProgress, m_mbBufLen));
		if (isUtf16() && (pos - m_bomLen) % 2 != 0) {
			pos--;
		}
		m_mbBufBegin = pos;
		m_mbBufEnd = pos;
		m_lines.clear();
	}

	/** 当前页结束的字节位置 */
	public int getProgressEnd() {
		return m_mbBufEnd;
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	/** 当前页既不是第一页也不是最后一页 */
	public boolean isNotFirstPageAndLastPage() {
		// Worked out from the byte positions, not from the flags that prePage and nextPage set.
		return m_mbBufBegin > m_bomLen && m_mbBufEnd < m_mbBufLen;
	}

	/**
	 * @param fontPosition 字号档位，0最大，4最小
	 */
	public void setM_fontSize(int fontPosition) {
		int index = Math.max(0, Math.min(FONT_SIZES_SP.length - 1, fontPosition));
		m_fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, FONT_SIZES_SP[index],
				context.getResources().getDisplayMetrics());
		// Extra line spacing is half the font size; for example, 36 px text gets 18 px between
		// lines.
		m_lineSpaceExtra = m_fontSize * 0.5f;
		m_paint.setTextSize(m_fontSize);
		// One pixel narrower than the padded width that setView gives the BookTextView, so any
		// line that breakText fits is shorter than the view's text area.
		m_visibleWidth = m_width - m_marginWidth * 2 - 1;
		m_visibleHeight = m_height - m_marginTop - m_marginBottom;
		m_lineCount = measureLineCount();
	}

	/**
	 * 一页放几行：用一个与setView设置相同的TextView量出行高（含中文字体的行高和行距）。
	 */
	private int measureLineCount() {
		TextView probe = new TextView(context);
		probe.setIncludeFontPadding(false);
		probe.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_fontSize);
		probe.setLineSpacing(m_lineSpaceExtra, 1f);
		probe.setText("汉\n汉\n汉");
		probe.measure(View.MeasureSpec.makeMeasureSpec(Math.max(1, m_width - m_marginWidth * 2), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		Layout layout = probe.getLayout();
		if (layout == null || layout.getLineCount() < 3) {
			return 1;
		}
		// 首行、中间行、末行的高度可能不同
		int firstHeight = layout.getLineTop(1);
		int middleHeight = layout.getLineTop(2) - layout.getLineTop(1);
		int lastHeight = layout.getHeight() - layout.getLineTop(2);
		// Returns 1 when the probe has no layout or the page cannot hold the first and last lines.
		if (middleHeight <= 0 || m_visibleHeight < firstHeight + lastHeight) {
			return 1;
		}
		// The first and last lines are counted once and the rest by the middle height. With height
		// 1000, first 50, last 40 and middle 54, this gives 2 + 910 / 54 = 2 + 16 = 18 lines.
		return 2 + (int) ((m_visibleHeight - firstHeight - lastHeight) / middleHeight);
	}

	/** false：日间纸张底色；true：用setM_backColor的颜色 */
	public void setColorBg(boolean isColorBg) {
		m_isColorBg = isColorBg;
	}

	public void setM_backColor(int backColor) {
		m_backColor = backColor;
		// Choosing a color also turns the color background on.
		m_isColorBg = true;
	}

	public void setTextAndBookNameColor(int textColor, int bookNameColor) {
		m_textColor = textColor;
		m_bookNameColor = bookNameColor;
	}

	public void setPageWidget(PageWidget pageWidget) {
		// Optional; without a PageWidget, setView only fills the BookTextView.
		this.pageWidget = pageWidget;
	}
}
