/*
 * Plays a frame animation by hand. readFrames parses the drawable XML for item elements with
 * drawable and duration attributes. animateRawManuallyFromXML then steps through them on the main
 * thread with a Handler. Each step sets one resource on the ImageView and reschedules itself after
 * that frame's duration; the step after the last frame calls onComplete.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * 逐帧动画（animation-list）手动播放：读出各帧的图片和时长，一帧一帧设置到ImageView，
 * 只在当前帧解码图片，省内存。开始前和播放完后分别执行给定的Runnable。
 * 资源不是animation-list时，把它当作一帧显示。
 */
public class MyAnimationDrawable {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	/** 单帧或没写时长时的显示时间 */
	private static final int DEFAULT_DURATION = 1000;

	/**
	 * @param resourceId 动画资源（R.drawable.xxx_anima）
	 * @param imageView 显示的控件
	 * @param onStart 开始前执行，可为null
	 * @param onComplete 最后一帧显示完后执行，可为null
	 */
	public static void animateRawManuallyFromXML(int resourceId, final ImageView imageView,
			Runnable onStart, final Runnable onComplete) {
		final ArrayList<Integer> frames = new ArrayList<Integer>();
		final ArrayList<Integer> durations = new ArrayList<Integer>();
		readFrames(imageView.getContext(), resourceId, frames, durations);
		// An empty result means the resource was not XML, parsing failed, or there were no usable
		// items. In each case the resource itself is shown as one 1000 ms frame.
		if (frames.isEmpty()) {
			frames.add(resourceId);
			durations.add(DEFAULT_DURATION);
		}
		// onStart runs on the calling thread, before the first frame is posted.
		if (onStart != null) {
			onStart.run();
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		// The first frame is posted rather than set directly, so every frame is applied on the
		// main looper.
		handler.post(new Runnable() {
			private int index = 0;

			@Override
			public void run() {
				// Example with two frames of 100 ms and 200 ms: frame 0 shows at once, frame 1
				// after 100 ms, and onComplete runs after another 200 ms.
				if (index < frames.size()) {
					imageView.setImageResource(frames.get(index));
					handler.postDelayed(this, durations.get(index));
					index++;
				} else if (onComplete != null) {
					onComplete.run();
				}
			}
		});
	}

	private static void readFrames(Context context, int resourceId, ArrayList<Integer> frames,
			ArrayList<Integer> durations) {
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(resourceId);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					// Items without a drawable reference read as 0 and are skipped; a missing
					// duration gives 1000 ms.
					int drawable = parser.getAttributeResourceValue(ANDROID_NS, "drawable", 0);
					int duration = parser.getAttributeIntValue(ANDROID_NS, "duration", DEFAULT_DURATION);
					if (drawable != 0) {
						frames.add(drawable);
						durations.add(duration);
					}
				}
				event = parser.next();
			}
		} catch (Resources.NotFoundException e) {
			// 不是XML资源（如一张图片）
		} catch (Exception e) {
			// Any other failure drops the frames read so far, so a half-parsed list never plays.
			frames.clear();
			durations.clear();
		} finally {
			// Closes the parser on every path, including failures.
			if (parser != null) {
				parser.close();
			}
		}
	}
}
