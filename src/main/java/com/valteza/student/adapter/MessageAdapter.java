/*
 * Lists messages from teachers, each showing text, sender, time and an optional voice clip. Rows
 * reuse a MessageViewHolder from the view tag, and tapping the clip area plays its audio through
 * the shared MusicPlayer.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.MusicPlayer;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private List<MessageEntity> messages;
    private Context context;

    public MessageAdapter(Context context, List<MessageEntity> mdata) {
        this.context = context;
        messages = mdata;
    }

    @Override
    public MessageEntity getItem(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MessageViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.words_layout, null);
            holder = new MessageViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MessageViewHolder) view.getTag();
        }
        holder.bind(getItem(position));
        return view;
    }

    class MessageViewHolder {
        private RelativeLayout layout;
        private TextView recordSizeTv;
        private TextView wordsTv;
        private TextView teacherTv;
        private TextView timeTv;


        public MessageViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.chart_record_layout);
            recordSizeTv = (TextView) view.findViewById(R.id.me_feedback_record_size);
            wordsTv = (TextView) view.findViewById(R.id.feedback_teacher_words);
            teacherTv = (TextView) view.findViewById(R.id.teacher_names_tv);
            timeTv = (TextView) view.findViewById(R.id.feedback_time_tv);
        }

        public void bind(final MessageEntity message) {
            // The clip area is shown only when the audio URL is non-empty; getAudioMessage must
            // not return null.
            if (message.getAudioMessage().length() > 0) {
                layout.setVisibility(View.VISIBLE);
            } else layout.setVisibility(View.GONE);
            wordsTv.setText(message.getTextMessage());
            teacherTv.setText(message.getSenderName());
            timeTv.setText(DateUtils.formatSlashDateTime(message.getCreateTime()));
            // The duration gets a trailing double quote as a seconds mark; for example, 12 becomes
            // 12".
            recordSizeTv.setText(message.getAudioTime() + "\"");
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stopping first ends any clip already playing before the new one starts.
                    MusicPlayer.getInstance().stop();
                    String audioUrl = message.getAudioMessage();
                    MusicPlayer.getInstance().play(audioUrl);
                }
            });
        }

    }

}
