/*
 * Lists lessons in the every_lesson_items layout, showing name, requirement, description, a Fresco
 * image and a state label whose text, color, background and click behavior depend on
 * lesson.lessonState. Data arrives through setData as a copy of the caller's list. Only the
 * state-1 label reacts to taps: it forwards the row position to the OnLessonListener registered
 * through setOnLessonListener, and because the field is read at click time, a listener set or
 * replaced after binding still takes effect.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norribex.buddhaheart.entiy.Lesson;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class LessonAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Lesson> al;
    /**
     * Receives taps on the state label of rows in state 1; may be null, in which case taps are
     * ignored.
     */
    private OnLessonListener onLessonListener;

    public LessonAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is cloned as a shallow copy, so adding or removing entries in the caller's list
     * later does not change what is shown until setData runs again, while the Lesson objects
     * themselves stay shared. Null is ignored and triggers no redraw.
     */
    public void setData(ArrayList<Lesson> al) {
        if (al != null) {
            this.al = (ArrayList<Lesson>) al.clone();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return al == null ? 0 : al.size();
    }

    @Override
    public Object getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.every_lesson_items, null);
            vh = new ViewHolder();
            vh.tv_lesson_name = (TextView) convertView.findViewById(R.id.tv_name_every_lesson_items);
            vh.tv_require_lesson = (TextView) convertView.findViewById(R.id.tv_require_every_lesson_items);
            vh.tv_state_lesson = (TextView) convertView.findViewById(R.id.tv_state_every_lesson_items);
            vh.tv_destination_lesson = (TextView) convertView.findViewById(R.id.tv_meaning_every_lesson_items);
            vh.iv_lesson = (SimpleDraweeView) convertView.findViewById(R.id.iv_every_lesson_items);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Lesson lesson = al.get(position);
        vh.tv_lesson_name.setText(lesson.lessonName);
        vh.tv_require_lesson.setText(lesson.lessonRequire);
        vh.tv_destination_lesson.setText(lesson.lessonDescription);
        String lessonImageUrl = lesson.lessonImageUrl;
        // Rows without an image URL get a null URI, so a recycled row does not keep the image of
        // the lesson it showed before.
        if (!StringUtils.isNull(lessonImageUrl)){
            vh.iv_lesson.setImageURI(Uri.parse(lessonImageUrl));
        } else {
            vh.iv_lesson.setImageURI((Uri) null);
        }
        int lessonState = lesson.lessonState;
        // State 1 makes the label clickable; states 2 and 3 install empty listeners, which replace
        // any listener a recycled row carried over from a state-1 lesson.
        if (lessonState == 1 ){
            vh.tv_state_lesson.setText("前往");
            vh.tv_state_lesson.setTextColor(Color.parseColor("#d60000"));
            vh.tv_state_lesson.setBackgroundResource(R.drawable.lesson_state_qianwang);
            vh.tv_state_lesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured here is the one bound to this row, so the callback
                    // reports the lesson the user actually tapped.
                    if(onLessonListener!=null){
                        onLessonListener.onDoLesson(position);
                    }
                }
            });
        }else if(lessonState == 2 ){
            vh.tv_state_lesson.setText("完成");
            vh.tv_state_lesson.setTextColor(Color.parseColor("#e1af00"));
            vh.tv_state_lesson.setBackgroundResource(R.drawable.lesson_state_finish);
            vh.tv_state_lesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else if(lessonState == 3 ){
            vh.tv_state_lesson.setText("尚未开放");
            vh.tv_state_lesson.setTextColor(Color.parseColor("#aaaaaa"));
            vh.tv_state_lesson.setBackgroundResource(R.drawable.lesson_state_no_open);
            vh.tv_state_lesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_lesson_name;
        TextView tv_require_lesson;
        TextView tv_state_lesson;
        TextView tv_destination_lesson;
        SimpleDraweeView iv_lesson;
    }
    public void setOnLessonListener(OnLessonListener onLessonListener) {
        this.onLessonListener = onLessonListener;
    }

    /**
     * Implemented by the hosting screen to act on the position of a lesson whose state label was
     * tapped.
     */
    public interface OnLessonListener{
        void onDoLesson(int position);
    }
}
