/*
 * Supplies cells for a list of VideoEntity items, each showing a cover image and the video name.
 * Cell views are recycled: a ViewHolder is stored as the view's tag and fills the cell again for
 * each position. Every cover is sized to half the screen width with a height of 0.8 times that
 * width. Glide loads the cover from its URL, or a default picture when the URL is empty.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.entity.VideoEntity;

import java.util.List;

/**
 * 讲义视频列表适配器
 */

public class LectureVideoAdapter extends BaseAdapter{
    private List<VideoEntity> videos;
    private Context context;
    private ViewGroup.LayoutParams layoutParams;
    private int  itemWidth,itemHeight;

    public LectureVideoAdapter(Context context, List<VideoEntity> datas) {
        this.context = context;
        this.videos = datas;
        // Computed once per adapter from MyApplication's screenWidth; for example, a 1080 px
        // screen gives 540 x 432 covers.
        itemWidth= MyApplication.getAppContext().screenWidth/2;
        itemHeight= (int) (itemWidth*0.8f);
    }

    @Override
    public VideoEntity getItem(int i) {
        return videos.get(i);
    }
    public void setVideos(List<VideoEntity> datas) {
        videos = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setVideos(null) shows no cells instead of failing here.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final VideoEntity item = getItem(i);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only when no recycled view is offered; the holder is kept as the tag so
            // that later calls skip the findViewById lookups.
            convertView = View.inflate(context, R.layout.lecture_vedio_gridview_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(item);
        return convertView;
    }

    class ViewHolder {
        private ImageView coverIv;
        private TextView titleTv;

        public ViewHolder(View view) {
            coverIv = view.findViewById(R.id.lectures_cover_iv);
            titleTv = view.findViewById(R.id.lectures_title_tv);
        }

        public void bind(final VideoEntity item) {
            // layoutParams is an adapter field, so the params taken from the first bound cover are
            // sized once and then set on every later cover view as well.
            if(layoutParams==null) {
                layoutParams =coverIv.getLayoutParams();
                layoutParams.width=itemWidth;
                layoutParams.height=itemHeight;
            }
            coverIv.setLayoutParams(layoutParams);
            // A null or empty URL loads the default drawable directly; otherwise the same drawable
            // serves as the placeholder while the URL loads.
            if (TextUtils.isEmpty(item.getCoverURL())) {
                com.bumptech.glide.Glide.with(context).load(R.drawable.default_pic).crossFade().into(coverIv);
            } else {
                com.bumptech.glide.Glide.with(context).load(item.getCoverURL()).placeholder(R.drawable.default_pic).crossFade().into(coverIv);
            }
            titleTv.setText(item.getVideoName());
        }
    }
}
