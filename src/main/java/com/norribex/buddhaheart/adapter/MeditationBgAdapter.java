/*
 * Shows meditation background thumbnails from URL strings, loading each through the universal
 * image loader and framing the one equal to defaultImageUrl as chosen. setData supplies the URLs
 * and setDefaultImageUrl moves the highlight; both call notifyDataSetChanged so every visible row
 * is rebound.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MeditationBgAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> al;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Drawable shown when a URL is empty or fails to load, wired into the options in the
     * constructor.
     */
    private int defaultBgID = R.drawable.meditation_bg_1;
    /**
     * URL of the currently selected background; null until set, in which case no row is
     * highlighted.
     */
    private String defaultImageUrl;
    public MeditationBgAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        options = MyImageLoader.getBuilder()
                .showImageForEmptyUri(defaultBgID)
                .showImageOnFail(defaultBgID).build();
    }

    public void setData(ArrayList<String> al) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.meditation_bg_items, null);
            vh.iv_meditation = (ImageView) convertView.findViewById(R.id.iv_meditation_bg_items);
            vh.fl_meditation_bg = (FrameLayout) convertView.findViewById(R.id.fl_meditation_bg_items);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        String smallPic = al.get(position);
        // The loader fills the ImageView asynchronously with the shared options, falling back to
        // the default drawable.
        imageLoader.displayImage(smallPic, vh.iv_meditation, options);
        // For example, with URLs [a, b, c] and defaultImageUrl b, only the second row gets the
        // chosen frame and the others the normal one.
        if (smallPic.equals(defaultImageUrl)) {
            vh.fl_meditation_bg.setBackgroundResource(R.drawable.meditation_bg_items_choosed);
        } else {
            vh.fl_meditation_bg.setBackgroundResource(R.drawable.meditation_bg_items_no_choosed);
        }
        return convertView;
    }
   /**
    * Redraws all rows so the old highlight is cleared and the new one applied in one pass.
    */
   public void setDefaultImageUrl(String defaultImageUrl){
       this.defaultImageUrl = defaultImageUrl;
       notifyDataSetChanged();
   }
    class ViewHolder {
        ImageView iv_meditation;
        FrameLayout fl_meditation_bg;
    }
}
