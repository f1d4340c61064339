/*
 * Shows a list of comments, each row holding the author's head image, nickname, date, text and a
 * nested list of replies driven by its own CommentReplyAdapter. Taps and long presses on a
 * comment's text go to OnCommentReplyListener, reply-row events go to AddReplyListener, and taps
 * on the head image or nickname open the author's page. Every handler first calls closeSoft, which
 * reads an open flag that the host stores as the tag of the message EditText passed to
 * setEt_message. While the keyboard is open, a tap only closes it and goes no further. The context
 * must be an Activity, because closeSoft and the page navigation cast it.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.interfaces.ContainerOnResizeListener;
import com.norribex.buddhaheart.interfaces.MyImageLoadListener;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.ListViewForScrollView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CommentReply> al;
    /**
     * Host callbacks for taps and long presses on a top-level comment.
     */
    private OnCommentReplyListener onCommentReplyListener;
    /**
     * Shared head-image display options from Constans.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Host callbacks for reply rows, receiving both the comment position and the reply position so
     * the reply can be located within its comment.
     */
    private AddReplyListener addReplyListener;
    /**
     * Message input whose tag carries the keyboard-open flag read by closeSoft; while it is null,
     * closeSoft never closes anything.
     */
    private EditText et_message;
    
    public CommentAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        options = Constans.HEAD_IMAGE_OPTION;
    }
    
    public void setData(ArrayList<CommentReply> al) {
        // A null list is accepted here and clears the rows, since getCount then returns 0.
        this.al = al;
        notifyDataSetChanged();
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
        ViewHolder vh ;
        if (convertView==null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_items, null);
            vh.iv_head_image = (ImageView) convertView.findViewById(R.id.iv_head_image_comment_items);
            vh.tv_nick_name = (TextView) convertView.findViewById(R.id.tv_nick_name_comment_items);
            vh.tv_create_date = (TextView) convertView.findViewById(R.id.tv_create_date_comment_items);
            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content_comment_items);
            vh.lv_reply = (ListViewForScrollView) convertView.findViewById(R.id.lv_reply_comment_items);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        final CommentReply comment = al.get(position);
        String headImage = comment.getHeadImage();
        // With no head image address the bundled default photo is shown, which also replaces
        // whatever image a recycled row showed before.
        if (StringUtils.isNull(headImage)) {
            vh.iv_head_image.setImageResource(R.drawable.default_user_head_photo);
        }else {
            imageLoader.displayImage(headImage, vh.iv_head_image, options, new MyImageLoadListener());
        }
        vh.tv_nick_name.setText(comment.getCreatorNickName());
        vh.tv_create_date.setText(comment.getCreateDate());
        vh.tv_content.setText(comment.getContent());
        // A fresh reply adapter is built on every bind, so the nested list shows only this
        // comment's replies and its callbacks carry this row's position.
        CommentReplyAdapter replyAdapter = new CommentReplyAdapter(context);
        vh.lv_reply.setAdapter(replyAdapter);
        ArrayList<CommentReply> replyAll = comment.getReplyAll();
        // A null or empty reply list hides the nested list. The reply adapter ignores a null list,
        // but because it is new it starts empty, so no stale replies show.
        if (replyAll==null||replyAll.size()==0) {
            vh.lv_reply.setVisibility(View.GONE);
        }else {
            vh.lv_reply.setVisibility(View.VISIBLE);
        }
        replyAdapter.setData(replyAll);
        
        final int index = position;
        
        // Routes the reply adapter's callbacks to addReplyListener, tagged with this comment's
        // position.
        setReplyListener(position, replyAdapter);
        
        vh.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the keyboard is open, the tap only closes it.
                if (closeSoft()) return;
                if (onCommentReplyListener != null) {
                    onCommentReplyListener.onReply(v, comment, index);
                }
            }
        });
        vh.tv_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true even when it only closes the keyboard, so the long press is
                // consumed and no click follows it.
                if (closeSoft()) return true;
                if (onCommentReplyListener != null) {
                    onCommentReplyListener.onLongPress(v, comment, index);
                }
                return true;
            }
        });
        vh.iv_head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeSoft()) return;
                gotoPersonPage(comment);
            }
        });
        vh.tv_nick_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeSoft()) return;
                gotoPersonPage(comment);
            }
        });
        return convertView;
    }
    
    private void gotoPersonPage(CommentReply comment) {
        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) context;
        String creator = comment.getCreator();
        GotoUtils.gotoPersonMainPage(activity, creator);
    }
    
    private void setReplyListener(final int commentPosition,
            CommentReplyAdapter replyAdapter) {
        replyAdapter.setOnItemsClickListener(new CommentReplyAdapter.OnItemsClickListener() {
            @Override
            public void onReply(View view, CommentReply commentReply, int position) {
                if (closeSoft()) return;
                // Visitor accounts get a registration dialog instead of a reply, so
                // addReplyListener.onReply is reached only for other accounts.
                if (MyUtils.isVisitorLogin(context)) {
                    new VisitorRegistorDialog(context);
                }else {
                    if (addReplyListener != null) {
                        addReplyListener.onReply(view, commentPosition, commentReply, position);
                    }
                }
                
            }
            
            @Override
            public void onLongPress(View view, CommentReply commentReply,
                    int position) {
                // Long presses skip the visitor check and reach addReplyListener for every
                // account.
                if (closeSoft()) return ;
                if (addReplyListener != null) {
                    addReplyListener.onLongPress(view, commentPosition, commentReply, position);
                }
            }
        });
    }
    
    
    
    public void setAddReplyListener(AddReplyListener addReplyListener) {
        this.addReplyListener = addReplyListener;
    }

    public void setOnCommentReplyListener(OnCommentReplyListener onCommentReplyListener) {
        this.onCommentReplyListener = onCommentReplyListener;
    }
    
    public void setOnResizeListener(ContainerOnResizeListener listener) {}

    public void setEt_message(EditText et_message) {
        this.et_message = et_message;
    }
    
    /**
     * Closes the soft keyboard if the message input reports it as open.
     * @return true if the keyboard was closed
     */
    private boolean closeSoft() {
        // Returns true only when the tag is Boolean.TRUE and the keyboard has been closed. A
        // missing EditText, a null tag or FALSE all return false, and the caller then carries on
        // with its normal action.
        boolean result = false;
        Activity activity = (Activity) context;
        if (et_message != null) {
            Object tag = et_message.getTag();
            if (tag!=null) {
                // The tag must be a Boolean when it is set; any other type throws
                // ClassCastException here.
                boolean isopen = (Boolean) tag;
                if (isopen) {
                    CommomUtils.closeKeyboard(activity, et_message);
                    result = true;
                }
            }
        }
        return result;
    }

    public interface OnCommentReplyListener {
        public abstract void onReply(View view, CommentReply comment, int position);
        public abstract void onLongPress(View view, CommentReply comment, int position);
    }
    
    public interface AddReplyListener {
        public abstract void onReply(View view, int commentPosition, CommentReply commentReply, int replyPosition);
        public abstract void onLongPress(View view, int commentPosition, CommentReply commentReply, int replyPosition);
    }
    
     class ViewHolder {
        ImageView iv_head_image;
        TextView tv_nick_name;
        TextView tv_create_date;
        TextView tv_content;
        ListViewForScrollView lv_reply;
    }

}
