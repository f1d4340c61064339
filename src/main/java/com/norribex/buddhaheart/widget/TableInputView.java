/*
 * Shows four cells from the table_input_view layout and, on each setCharacters call, puts the
 * given characters in one randomly chosen cell while the other three show a lotus background. Only
 * a click on that chosen cell reports the characters through OnChooseCharacters, so the user has
 * to find where they landed.
 */
package com.norribex.buddhaheart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.Random;

public class TableInputView extends LinearLayout {

	public interface OnChooseCharacters {
		void onChoose(String characters);
	}

	Context context;
	private ArrayList<TextView> textViewsAll;
	private ArrayList<RelativeLayout> relativeLayoutAll;

	private OnChooseCharacters onChooseCharacters;
	private int currentPosition;

	public TableInputView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public TableInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {

		// Inflated without a parent, then added as this view's only child at the end.
		View view = LayoutInflater.from(context).inflate(R.layout.table_input_view, null);
		setGravity(Gravity.CENTER_HORIZONTAL);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1_tableinput_view);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2_tableinput_view);
		TextView tv3 = (TextView) view.findViewById(R.id.tv3_tableinput_view);
		TextView tv4 = (TextView) view.findViewById(R.id.tv4_tableinput_view);
		RelativeLayout rl_view1 = (RelativeLayout) view.findViewById(R.id.rl_tableinput_view1);
		RelativeLayout rl_view2 = (RelativeLayout) view.findViewById(R.id.rl_tableinput_view2);
		RelativeLayout rl_view3 = (RelativeLayout) view.findViewById(R.id.rl_tableinput_view3);
		RelativeLayout rl_view4 = (RelativeLayout) view.findViewById(R.id.rl_tableinput_view4);
		relativeLayoutAll = new ArrayList<RelativeLayout>();
		textViewsAll = new ArrayList<TextView>();
		relativeLayoutAll.add(rl_view1);
		relativeLayoutAll.add(rl_view2);
		relativeLayoutAll.add(rl_view3);
		relativeLayoutAll.add(rl_view4);

		textViewsAll.add(tv1);
		textViewsAll.add(tv2);
		textViewsAll.add(tv3);
		textViewsAll.add(tv4);
		addView(view);
	}

	public void setCharacters(final String characters) {
		
		Random random = new Random();
		// nextInt(4) yields 0 to 3, one index per cell in the two parallel lists.
		currentPosition = random.nextInt(4);
		
		for (int i = 0; i < textViewsAll.size(); i++) {
			TextView tv = textViewsAll.get(i);
			final RelativeLayout rl = relativeLayoutAll.get(i);
			// Replaces any listener from an earlier call, so a cell that held the characters last
			// time stops reporting clicks.
			rl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			if (currentPosition == i) {
				tv.setText(characters);
				// Removes the placeholder background so the characters show clearly.
				tv.setBackgroundDrawable(null);
				rl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onChooseCharacters != null) {
							onChooseCharacters.onChoose(characters);
						}
					}
				});
			} else {
				tv.setText("");
				tv.setBackgroundResource(R.drawable.lotus_icon_table);
			}
		}
	}

	public void setOnChooseCharacters(OnChooseCharacters onChooseCharacters) {
		this.onChooseCharacters = onChooseCharacters;
	}
}
