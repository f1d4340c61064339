package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.norribex.buddhaheart.book.BookTextView;
import com.norribex.buddhaheart.book.PagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * J34's page cutting (book.PagerFactory) with text measured as on a phone: Robolectric's native graphics, as its
 * legacy graphics measure no text widths. Its own class, as that is another Robolectric sandbox, where the app's
 * start and the backend replacement (AppHarness) are not wanted: a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class BookPagesTest {

	/**
	 * A sutra text cut into pages as the reading screen does it (PagerFactory over BookTextView): long paragraphs
	 * run over pages, blank lines and CRLF; the pages hold the text once, each fits its page, and going back
	 * gives the same pages.
	 */
	@Test
	public void bookTextIsCutIntoPagesThatFitAndJoinBack() throws IOException {
		Context c = RuntimeEnvironment.getApplication();
		int w = 320;
		int h = 470;
		BookTextView view = new BookTextView(c, "七佛通偈");
		view.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		// A line's and a page's worth of text, as the screen lays them out.
		File file = new File(c.getCacheDir(), "book_r.txt");
		Files.write(file.toPath(), verses(100000).getBytes("UTF-8"));
		PagerFactory pages = new PagerFactory(c, w, h);
		pages.openBookFile(file, "UTF-8");
		pages.setView(view);
		String[] probe = String.valueOf(view.getText()).split("\n");
		int line = probe[0].length();
		int page = probe.length * line;
		// Paragraphs from half a line to three pages long, blank lines, CRLF, a BOM.
		int[] sizes = { line / 2, line * 5 / 2, page + line / 2, 3 * page, 1 };
		StringBuilder text = new StringBuilder("\uFEFF七佛通偈\r\n\r\n");
		for (int i = 0; i < 15; i++) {
			text.append(verses(sizes[i % sizes.length])).append(i % 3 == 0 ? "\r\n\r\n" : "\r\n");
		}
		Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
		pages = new PagerFactory(c, w, h);
		pages.openBookFile(file, "UTF-8");
		List<String> forward = new ArrayList<String>();
		pages.setView(view);
		do {
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, w, h);
			assertTrue("page " + forward.size() + " runs over its bottom",
					view.getLayout().getHeight() <= h - view.getPaddingTop() - view.getPaddingBottom());
			forward.add(String.valueOf(view.getText()));
			pages.nextPage();
			pages.setView(view);
		} while (!pages.islastPage());
		assertTrue(forward.size() + " pages", forward.size() >= 12);
		StringBuilder joined = new StringBuilder();
		for (String shown : forward) {
			joined.append(shown.replace("\n", ""));
		}
		assertTrue("the pages lose or repeat text",
				text.toString().replace("\uFEFF", "").replace("\r", "").replace("\n", "").equals(joined.toString()));
		for (int i = forward.size() - 2; i >= 0; i--) {
			pages.prePage();
			pages.setView(view);
			assertEquals("page " + i, forward.get(i), String.valueOf(view.getText()));
		}
		pages.prePage();
		assertTrue(pages.isfirstPage());
	}

	/** This many characters of a verse said over and over. */
	private static String verses(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append("诸恶莫作，众善奉行，自净其意，是诸佛教。");
		}
		return sb.substring(0, length);
	}
}
