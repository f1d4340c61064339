/*
 * Renders the replies under one comment as lines of styled text. Each line starts with the
 * author's nickname and, for a reply to a person, also names that person, with each nickname a
 * clickable span that opens that user's page. setData stores a shallow copy of the given list, and
 * getView rebuilds the spanned text on every bind through setCommemtReply. Row taps and long
 * presses go to the single OnItemsClickListener, and row taps from visitor accounts open a
 * registration dialog instead. The context must be an Activity, because a span click casts it.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.widget.TextViewFixTouchConsume;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;

public class CommentReplyAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CommentReply> al;
    /**
     * Single receiver for row taps and long presses; while it is null, taps do nothing beyond the
     * visitor check.
     */
    private OnItemsClickListener onItemsClickListener;

    public CommentReplyAdapter(Context context) {
        super();
        this.context = context;
    }

    public CommentReplyAdapter(Context context, ArrayList<CommentReply> al) {
        super();
        this.context = context;
        this.al = al;
    }

    public void setData(ArrayList<CommentReply> al) {
        if (al != null) {
            // Shallow copy: later changes to the caller's list are not shown until setData is
            // called again, though the CommentReply objects themselves are shared. A null list is
            // ignored and the previous rows stay.
            this.al = (ArrayList<CommentReply>) al.clone();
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
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.comment_reply_items, null);
            vh = new ViewHolder();
            vh.tv_content = (TextViewFixTouchConsume) convertView
                    .findViewById(R.id.tv_comment_replay_content);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final CommentReply commentReply = al.get(position);
        final int index = position;
        setCommemtReply(commentReply, vh.tv_content);
        // The listeners are set on every bind, so a recycled row reports its current reply and
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Visitors get the registration dialog and the listener is not called.
                        if (MyUtils.isVisitorLogin(context)) {
                            new VisitorRegistorDialog(context);
                        }else {
                            if (onItemsClickListener != null) {
                                onItemsClickListener.onReply(v, commentReply, index);
                            }
                        }
                    }
                });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemsClickListener != null) {
                    onItemsClickListener.onLongPress(v, commentReply, index);
                }
                // Consumes the long press so that no click fires after it.
                return true;
            }
        });

        return convertView;
    }

    private void setCommemtReply(final CommentReply commentReply,
            TextViewFixTouchConsume tv_content) {
        StringBuilder sb  = new StringBuilder();
        int articleType = commentReply.getArticleType();
        String creatorNickName = commentReply.getCreatorNickName();
        String content = commentReply.getContent();
        String nickname = commentReply.getNickname();
        // Type 0 builds creator, a two-character literal, nickname, a full-width colon and the
        // content. Type 1 builds creator, colon and content. Any other type leaves the text empty
        // and adds no spans.
        if (articleType==0) {
            sb.append(creatorNickName+"回复"+nickname+"："+content);
        }else if (articleType==1) {
            sb.append(creatorNickName+"："+content);
        }
        String trim = sb.toString().trim();
        SpannableStringBuilder style=new SpannableStringBuilder(trim);
        // Span offsets are counted from the start of the text, so the creator's span always runs
        // from 0 to the length of that name.
        int end1 = creatorNickName.length();
        // Make the nicknames clickable links to the users' pages
        if (articleType==0) {
            int end2 = nickname.length();
            style.setSpan(new TextViewURLSpan(commentReply.getCreator(), commentReply.getCreatorNickName()),0,end1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span starts past the two-character literal. For example, creator "Ann"
            // (3) and nickname "Bo" (2) give spans [0,3) and [5,7).
            style.setSpan(new TextViewURLSpan(commentReply.getCommentedNorribexID(), commentReply.getNickname()),end1+2,end1+2+end2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if (articleType==1) {
            style.setSpan(new TextViewURLSpan(commentReply.getCreator(), commentReply.getCreatorNickName()), 0, end1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_content.setText(style);
        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
        // nicknames would not react to clicks.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    }


    void avoidHintColor(View view) {
        if (view instanceof TextView)
            ((TextView) view).setHighlightColor(context.getResources()
                    .getColor(android.R.color.transparent));
    }

    public void setOnItemsClickListener(OnItemsClickListener onItemsClickListener) {
        this.onItemsClickListener = onItemsClickListener;
    }

    public interface OnItemsClickListener {
        public abstract void onReply(View view, CommentReply commentReply,int position);

        public abstract void onLongPress(View view, CommentReply commentReply, int position);
    }

    class TextViewURLSpan extends ClickableSpan {
        /**
         * Page ID opened when the span is clicked.
         */
        private String norribexID;
        String nickName;
        public TextViewURLSpan(String norribexID,String nickName) {
            this.norribexID = norribexID;
            this.nickName = nickName;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            int parseColor = Color.parseColor("#daa324");
            ds.setColor(parseColor);
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {
            // Casts the adapter's context, so the context must be an Activity.
            Activity activity = (Activity) context;
            GotoUtils.gotoPersonMainPage(activity, norribexID);
        }
    }

    class ViewHolder {
        TextViewFixTouchConsume tv_content;
    }
}
