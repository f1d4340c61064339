/*
 * Shows mail messages in the mail_message_items layout with title, type label, content and send
 * time, styling each row by its read status. setData stores a shallow copy of the caller's list
 * and redraws, and getView recycles rows through a ViewHolder tag. An OnMessageItemsClickListener
 * can be stored through setOnItemsClickListener to receive message positions.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.MailMessage;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class MailMessageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MailMessage> al;
    public MailMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Cloning means later additions or removals in the caller's list are not seen until setData
     * runs again; null is ignored without a redraw.
     */
    public void setData(ArrayList<MailMessage> al) {
        if (al != null) {
            this.al = (ArrayList<MailMessage>) al.clone();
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mail_message_items, null);
            vh = new ViewHolder();
            vh.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title_list);
            vh.tv_message_type = (TextView) convertView.findViewById(R.id.tv_message_type_list);
            vh.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content_list);
            vh.tv_send_time = (TextView) convertView.findViewById(R.id.tv_send_time_list);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MailMessage mailMessage = al.get(position);
        vh.tv_message_title.setText(mailMessage.messageTitle);
        vh.tv_message_content.setText(mailMessage.messageContent);
        vh.tv_send_time.setText(mailMessage.messageSendTime);
        vh.tv_message_type.setText(mailMessage.messageType);
        // Comparing from the constant side keeps a null readStatus from throwing; "N" gets one set
        // of text colors with the yellow label background, "R" another set with the gray label.
        if("N".equals(mailMessage.readStatus)){
            vh.tv_message_title.setTextColor(Color.parseColor("#2d1600"));
            vh.tv_message_content.setTextColor(Color.parseColor("#713800"));
            vh.tv_send_time.setTextColor(Color.parseColor("#98713f"));
            vh.tv_message_type.setBackgroundResource(R.drawable.message_label_yellow);
        }else  if("R".equals(mailMessage.readStatus)){
            vh.tv_message_title.setTextColor(Color.parseColor("#695949"));
            vh.tv_message_content.setTextColor(Color.parseColor("#836a51"));
            vh.tv_send_time.setTextColor(Color.parseColor("#836a51"));
            vh.tv_message_type.setBackgroundResource(R.drawable.message_label_gray);
        }

        return convertView;
    }



    /**
     * Child views of one row, found once at inflation and reused when the row is recycled.
     */
    class ViewHolder {
         TextView tv_message_title;
         TextView tv_message_type;
         TextView tv_message_content;
         TextView tv_send_time;
    }

    OnMessageItemsClickListener onItemsClickListener;

    public void setOnItemsClickListener(OnMessageItemsClickListener onItemsClickListener) {
        this.onItemsClickListener = onItemsClickListener;
    }

    /**
     * Receives the position of a clicked message.
     */
    public interface OnMessageItemsClickListener{
        void onMessageClick(int position);
    }
}
