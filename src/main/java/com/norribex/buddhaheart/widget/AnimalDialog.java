/*
 * Shows an animation dialog as soon as it is constructed, and playAnimal then runs a frame
 * animation from a resource id inside it. When the animation finishes, the registered
 * AnimalListener is notified and the dialog is closed; dissMiss closes it early. The listener must
 * be set before the animation ends, or the end callback does nothing.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norribex.foyue.R;
import com.norribex.ptx.view.MyAnimationDrawable;

public class AnimalDialog {

	private Dialog dialog;
	private FrameLayout fl_anim;
	ImageView iv_anim;

	@SuppressLint("InflateParams")
	public AnimalDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.play_anim, null);

		fl_anim = (FrameLayout) view.findViewById(R.id.fl_anim_dialog);
		iv_anim = (ImageView) view.findViewById(R.id.iv_anim_dialog);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The width matches the parent and the height wraps the content; these params are applied
		// after setContentView, once the view sits in the dialog.
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	public void playAnimal(Handler handler, int animaID) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		fl_anim.setVisibility(View.VISIBLE);
		// The first Runnable only logs total JVM memory in KB; the second runs when the animation
		// ends.
		MyAnimationDrawable.animateRawManuallyFromXML(animaID, iv_anim, new Runnable() {

			@Override
			public void run() {
				System.out.println("程序占用的内存:" + Runtime.getRuntime().totalMemory() / 1024 + "k");
			}
		}, new Runnable() {

			@Override
			public void run() {
				// With no listener set, the end callback does nothing and the dialog stays open
				// until dissMiss.
				if (animalListener != null) {
					animalListener.onAnimalEnd();
					dialog.dismiss();
				}
			}
		});
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	private AnimalListener animalListener;

	public AnimalListener getAnimalListener() {
		return animalListener;
	}

	public void setAnimalListener(AnimalListener animalListener) {
		this.animalListener = animalListener;
	}

	public interface AnimalListener {
		void onAnimalEnd();
	}
}
