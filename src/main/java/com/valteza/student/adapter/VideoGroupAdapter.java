/*
 * Shows video groups, each with a title and a grid of videos, from a map of group key to video
 * list. The keys are copied into an array that fixes row order; refresh copies them again before
 * notifying. Each row gets a new LectureVideoAdapter, and grid taps report the group key and the
 * tapped position to OnVideoClickListener.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.VideoEntity;

import java.util.List;
import java.util.Map;

public class VideoGroupAdapter extends BaseAdapter {
    /**
     * Group keys are matched against these two values without regard to case, to choose the row
     * title.
     */
    public static String knowledgeType = "knowledge";
    public static String recommandType = "recommand";
    private String[] groupKeys;
    private Map<String, List<VideoEntity>> datas;
    private Context context;
    private OnVideoClickListener listener;

    public VideoGroupAdapter(Context context, Map<String, List<VideoEntity>> datas, OnVideoClickListener listener) {
        this.datas = datas;
        this.context = context;
        this.listener = listener;
        initKeys();
    }

    /**
     * Row order follows the map's iteration order at the time of the copy.
     */
    private void initKeys() {
        groupKeys = null;
        groupKeys = new String[datas.keySet().size()];
        datas.keySet().toArray(groupKeys);
    }

    @Override
    public List<VideoEntity> getItem(int position) {
        return datas.get(getGroupKey(position));
    }

    public String getGroupKey(int position) {
        return groupKeys[position];
    }

    public void refresh() {
        initKeys();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupKeys.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoGroupViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.video_item_layout, null);
            holder = new VideoGroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoGroupViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 视频点击监听器
     */
    public interface OnVideoClickListener {
        void onVideoClick(String type, int position);
    }

    public class VideoGroupViewHolder {
        private TextView titleTv;
        private GridView videoGrid;

        public VideoGroupViewHolder(View view) {
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            videoGrid = (GridView) view.findViewById(R.id.item_list);
        }

        /**
         * Keys matching neither type leave the title text unchanged.
         */
        public void bind(final int index) {
            if (getGroupKey(index).equalsIgnoreCase(recommandType)) {
                titleTv.setText(context.getString(R.string.recommand_videos));
            } else if (getGroupKey(index).equalsIgnoreCase(knowledgeType)) {
                titleTv.setText(context.getString(R.string.knowledge_videos));
            }
            // Rows whose list is null or empty get no new grid adapter or click handler.
            if (getItem(index) != null && getItem(index).size() > 0) {
                videoGrid.setAdapter(new LectureVideoAdapter(context, getItem(index)));
                // Without a listener, no item click handler is attached, so taps do nothing.
                if (listener != null)
                    videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listener.onVideoClick(getGroupKey(index), position);
                        }
                    });
            }
        }
    }
}
