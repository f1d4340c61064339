/*
 * Puts article or mail text into a TextView as a SpannableString, with a TextViewURLSpan on each
 * match of Patterns.WEB_URL, and installs itself as the view's movement method. onTouchEvent looks
 * up the character under a down or up touch. A link there goes to the base LinkMovementMethod;
 * otherwise the selection is cleared and, on up, the listener gets the article and position. With
 * the mail constructor the article stays null.
 */
package com.norribex.buddhaheart.customclass;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.MailMessage;

import java.util.regex.Matcher;

/**
 * Shows an article's or a mail's text in a TextView with its web addresses as links
 * (TextViewURLSpan opens them in the app's web view). A tap on the text outside a link goes to
 * the listener with the article and the position set for it.
 */
public class LocalLinkMovementMethod extends LinkMovementMethod {

	private Article article;
	private int position;
	private LinkMovementListener listener;

	public LocalLinkMovementMethod(Context context, Article article, TextView textView) {
		this.article = article;
		setLinkText(context, textView, article.getContent());
	}

	public LocalLinkMovementMethod(Context context, TextView textView, MailMessage message) {
		setLinkText(context, textView, message.messageContent);
	}

	private void setLinkText(Context context, TextView textView, String content) {
		// Null content is shown as empty text.
		SpannableString text = new SpannableString(content == null ? "" : content);
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			text.setSpan(new TextViewURLSpan(context, matcher.group()), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(text);
		textView.setMovementMethod(this);
	}

	public void setListener(LinkMovementListener listener) {
		this.listener = listener;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			// Converts view coordinates to layout coordinates by removing the padding and adding
			// the scroll offset.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			ClickableSpan[] links = new ClickableSpan[0];
			if (layout != null) {
				int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				links = buffer.getSpans(offset, offset, ClickableSpan.class);
			}
			// A tap on a link is left to LinkMovementMethod, which fires the span's onClick.
			if (links.length > 0) {
				return super.onTouchEvent(widget, buffer, event);
			}
			Selection.removeSelection(buffer);
			if (action == MotionEvent.ACTION_UP && listener != null) {
				listener.onTextClicked(article, position);
			}
			// Down and up outside links are consumed here, so the base class does no selection for
			// them.
			return true;
		}
		// Moves and other actions keep the base behaviour.
		return super.onTouchEvent(widget, buffer, event);
	}

	public interface LinkMovementListener {
		void onTextClicked(Article article, int position);
	}
}
