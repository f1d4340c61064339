/*
 * Shows a horizontal strip of recommended friends, each item sized to a quarter of the screen
 * width. Each item shows an avatar with a level border, a level label and a nickname.
 * onCreateViewHolder makes the adapter itself the click listener of every item view.
 * onBindViewHolder saves the adapter position in the view's tag, and onClick reads that tag back
 * to tell the registered OnRecyclerViewItemClickListener which item was tapped.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Friend;
import com.norribex.buddhaheart.utils.PicassoUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class RecommendFriendAdapter extends RecyclerView.Adapter<RecommendFriendAdapter.ItemsViewHolder> implements
        View.OnClickListener {
    private ArrayList<Friend> datas;
    private Context context;
    /**
     * Pixel width given to each item's root layout in the ItemsViewHolder constructor, so about
     * four items fit across the screen.
     */
    private int itemWidth;
    private OnRecyclerViewItemClickListener onItemClickListener;

    public RecommendFriendAdapter(Context context) {
        this.context = context;
        int width = ScreenUtil.getScreenWidthPix(context);
        // Computed once at construction with integer division; a 1080 px wide screen gives 270 px,
        // and a 1081 px screen also gives 270 px.
        itemWidth = width / 4;
    }

    /**
     * Keeps the caller's list reference as it is; passing null is allowed and makes getItemCount
     * return 0.
     */
    public void setData(ArrayList<Friend> al) {
        datas = al;
        notifyDataSetChanged(); // 由api决定,不能省略, 否则页面不刷新

    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder hodler, int position) {
        // Binds only positions inside the current list; a null Friend entry skips binding,
        // including the position tag.
        if (position >= 0 && position < this.getItemCount()) {
            Friend friend = datas.get(position);
            if (friend == null)
                return;
            String nickname = friend.nickName;
            // An empty nickname (per StringUtils.isNull) falls back to norribexID.
            if (StringUtils.isNull(nickname))
                hodler.tv_nick_name.setText(friend.norribexID);
            else
                hodler.tv_nick_name.setText(nickname);

            hodler.tv_level.setGradeText(friend.userLevel, friend.integralTotal);
            hodler.iv_head_image.setLevel(friend.userLevel);
            hodler.iv_head_image.setBorderWidth(2.5f);
            PicassoUtils.loadHeadImage(context, friend.headImg, hodler.iv_head_image);

            // The tag is rewritten on every bind, so a recycled view always carries the position
            // it currently shows, and onClick depends on this.
            hodler.itemView.setTag(position);
        }

    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recommend_friend_items, parent, false);
        ItemsViewHolder holder = new ItemsViewHolder(view);
        // One shared listener serves every item; which item was tapped is known only from the
        // view's tag.
        view.setOnClickListener(this);
        return holder;
    }

    /**
     * Non-static inner class, so it can read the enclosing adapter's itemWidth when it is created.
     */
    class ItemsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_recommend_friend;
        private CircleImageView iv_head_image;
        private TextView tv_nick_name;
        private LevelTextAndImageView tv_level;

        public ItemsViewHolder(View view) {
            super(view);
            ll_recommend_friend = (LinearLayout) view.findViewById(R.id.ll_recommend_friend_items);
            iv_head_image = (CircleImageView) view.findViewById(R.id.iv_head_image_recommend_friend_items);
            tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name_recommend_friend_items);
            tv_level = (LevelTextAndImageView) view.findViewById(R.id.tv_level_recommend_friend_items);
            ViewGroup.LayoutParams lp = ll_recommend_friend.getLayoutParams();
            lp.width = itemWidth;
            ll_recommend_friend.setLayoutParams(lp);

        }
    }

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Unboxes the Integer tag set in onBindViewHolder and passes it on as the position; with no
     * listener registered, clicks are ignored.
     */
    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, ((Integer) v.getTag()).intValue());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
