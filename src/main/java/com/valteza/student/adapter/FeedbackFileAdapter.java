/*
 * Backs a grid of attachments for a feedback form, each either a picture thumbnail or a recorded
 * audio clip with its length. getView reuses a FeedbackViewHolder per row, and bind switches
 * between the picture and record layouts by the entity type. Tapping either cancel icon reports
 * the bound position to the OnRemoveListener, which is left to change the list and refresh the
 * adapter. Tapping a recording plays a speaker animation for the clip's length and passes the item
 * to the optional OnAudioClickListener.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.FeedBackFileEntity;
import com.valteza.student.presenter.FeedbackPresenter;

import java.util.List;

/**
 * 问答图片适配器
 */
public class FeedbackFileAdapter extends BaseAdapter {
    private List<FeedBackFileEntity> files;
    private Context context;
    /**
     * Type codes compared with getType(); an item of any other type changes neither layout, so a
     * reused view keeps its previous contents.
     */
    private final int typePicture = 0;
    private final int typeAudio = 1;
    private FeedbackPresenter fileHelper = new FeedbackPresenter(null);
    /**
     * Required: both cancel handlers call it without a null check, while the audio listener set
     * through setAudioClickListener may stay null.
     */
    private OnRemoveListener removeListener;
    private OnAudioClickListener audioListener;

    public FeedbackFileAdapter(Context context, List<FeedBackFileEntity> feedbackFileData,OnRemoveListener removeListener) {
        this.files = feedbackFileData;
        this.context = context;
        this.removeListener=removeListener;
    }

    @Override
    public int getCount() {
        // Both branches give the list size; the list passed in must not be null.
        if (files.size() > 0) {
            return files.size();
        } else {
            return 0;
        }
    }

    @Override
    public FeedBackFileEntity getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setAudioClickListener(OnAudioClickListener listener){
        audioListener=listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FeedBackFileEntity item = getItem(position);
        FeedbackViewHolder holder;
        // A new view and holder are made only when there is none to reuse; otherwise the holder
        // comes back from the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.add_bitmap_layout, null);
            holder = new FeedbackViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FeedbackViewHolder) view.getTag();
        }
        holder.bind(item,position);
        return view;
    }

    class FeedbackViewHolder {
        private RelativeLayout pictureLayout;
        private ImageView photoView;
        private ImageView cancelView;
        private RelativeLayout recordLayout;
        private TextView recordSizeView;
        private ImageView voiceCancelView;
        private ImageView voiceImage;

        public FeedbackViewHolder(View convertView) {
            pictureLayout = (RelativeLayout) convertView.findViewById(R.id.chart_picture_layout);
            photoView = (ImageView) convertView.findViewById(R.id.me_feedback_photo);
            cancelView = (ImageView) convertView.findViewById(R.id.me_feedback_cancel);
            recordLayout = (RelativeLayout) convertView.findViewById(R.id.chart_record_layout);
            recordSizeView = (TextView) convertView.findViewById(R.id.me_feedback_record_size);
            voiceCancelView = (ImageView) convertView.findViewById(R.id.me_feedback_voice_cancel);
            voiceImage = (ImageView) convertView.findViewById(R.id.voice_img);
        }

        public void bind(final FeedBackFileEntity item,final int position) {
            /**如果是图片*/
            if (item.getType()==typePicture) {
                // Exactly one of the two layouts is visible per cell; Glide loads the url
                // center-cropped into the thumbnail.
                pictureLayout.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.GONE);
                com.bumptech.glide.Glide.with(context).load(item.getUrl()).crossFade().centerCrop().into(photoView);
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener gets the position captured when this view was bound.
                        removeListener.onRemoveItem(position);
                    }
                });
            }
            /**如果是录音*/
            else if (item.getType()==typeAudio){
                pictureLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.VISIBLE);
                // getWhenLong holds the clip length as whole seconds in text form; it is shown
                // as-is and parsed below, where text that is not an integer throws
                // NumberFormatException.
                recordSizeView.setText(item.getWhenLong());
                voiceCancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeListener.onRemoveItem(position);
                    }
                });

                // Seconds times 1000 give the delay in milliseconds, e.g. "12" gives 12000 ms
                // before the animation stops.
                final long duration=Integer.parseInt(item.getWhenLong())*1000;
                recordLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting the resource on every tap restarts the animation from its first
                        // frame; the cast requires playing_audio_anim to be an animation list.
                        voiceImage.setImageResource(R.drawable.playing_audio_anim);
                        final AnimationDrawable drawable = (AnimationDrawable) voiceImage.getDrawable();
                        drawable.start();
                        if (audioListener!=null){
                            audioListener.onAudioClick(item);
                        }

                        // new Handler() binds to the looper of the thread running onClick, the UI
                        // thread, so stop() runs there once the clip length has passed; the image
                        // is not reset, so the frame shown at that moment stays.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawable.stop();
                            }
                        }, duration);
                    }
                });
            }

        }
    }

    public interface OnRemoveListener{
        void onRemoveItem(int position);
    }

    public interface OnAudioClickListener{
        void onAudioClick(FeedBackFileEntity entity);
    }
}
