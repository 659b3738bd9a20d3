/*
 * Shows top students as wave charts sized from the screen width, with rank icons on the first five
 * rows and colours chosen by right rate. The constructor sets the item size to 0.8 of the screen
 * width divided by 6.2. The wave size is capped at two thirds of the given ground view size
 * whenever the item would be larger than that ground view. Each row reuses one layout params
 * object sized to the wave and posts its animation on the wave view itself.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.diyview.WaveProgressRunnable;
import com.valteza.student.diyview.WaveView;
import com.valteza.student.entity.TopStudentsEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.List;

public class RankingAdapter extends BaseAdapter {

    private Context context;
    private int waveSize;
    private int itemSize;

    public RankingAdapter(List<TopStudentsEntity> datas, Context context, int groundViewSize) {
        students = datas;
        this.context = context;
        // For example, a 1080 px wide screen gives 1080 × 0.8 / 6.2 ≈ 139.35, which is truncated
        // to 139.
        double scaleValue = (double) ScreenUtils.getScreenWidth(context) * 0.8 / 6.2;
        itemSize = (int) scaleValue;
        // With groundViewSize 120, the item size 139 exceeds it, so the wave is 79 px (120 × 0.66
        // = 79.2). A ground size of 0 or less, or one of 139 or more, keeps 139.
        if (itemSize > groundViewSize && groundViewSize > 0) {
            waveSize = (int) (groundViewSize * 0.66);
        } else {
            this.waveSize = itemSize;
        }
        inflater = LayoutInflater.from(context);
    }

    private LayoutInflater inflater;

    private List<TopStudentsEntity> students;

    @Override
    public TopStudentsEntity getItem(int i) {
        return students.get(i);
    }

    /**
     * Returns the colour name and sets the matching wave colour id as a side effect: green is 0,
     * yellow is 1 and red is 2, with 0.795 and 0.6049 as the limits.
     */
    public String applyColor(float rightRate, WaveView waveView) {

        String color = "green";
        if (rightRate >= 0.795F) {
            color = "green";
            waveView.setColorId(0);
        } else if (rightRate <= 0.6049F) {
            color = "red";
            waveView.setColorId(2);
        } else {
            color = "yellow";
            waveView.setColorId(1);
        }
        return color;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public View getView(int pos, View v, ViewGroup viewGroup) {
        RankingViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.ranking_waveview, viewGroup, false);

            holder = new RankingViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (RankingViewHolder) v.getTag();
        }

        holder.bind(pos);
        return v;
    }


    @Override
    public long getItemId(int i) {
        return i;
    }


    public class RankingViewHolder {

        private WaveView waveView;

        private TextView classRateText;
        private TextView waveText;
        private ImageView rankIcon;

        public RankingViewHolder(View itemView) {

            waveView = (WaveView) itemView.findViewById(R.id.big_waveview);

            classRateText = (TextView) itemView.findViewById(R.id.class_r_tv);
            waveText = (TextView) itemView.findViewById(R.id.wave_tv);
            rankIcon = itemView.findViewById(R.id.ranking_ico);
        }

        /**
         * Built once per holder on first use and reused afterwards, since waveSize does not change
         * after construction.
         */
        private RelativeLayout.LayoutParams layoutParams;

        private void applySize() {

            if (null == layoutParams) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.width = waveSize;
                layoutParams.height = waveSize;
            }

            waveView.setLayoutParams(layoutParams);
        }

        public void bind(int pos) {

            TopStudentsEntity student = getItem(pos);
            float rightRate = (float) student.getRightRate();
            applySize();
            // Only the first five positions get a rank icon; later rows show no icon.
            switch (pos) {
                case 0:
                    rankIcon.setImageResource(R.drawable.ranking_1);

                    break;
                case 1:
                    rankIcon.setImageResource(R.drawable.ranking_2);

                    break;
                case 2:
                    rankIcon.setImageResource(R.drawable.ranking_3);
                    break;
                case 3:
                    rankIcon.setImageResource(R.drawable.ranking_4);
                    break;
                case 4:
                    rankIcon.setImageResource(R.drawable.ranking_5);
                    break;
                default:
                    // Clearing the drawable keeps a recycled view from showing the rank icon of an
                    // earlier top-five row.
                    rankIcon.setImageDrawable(null);
                    break;
            }

            // applyColor runs while the arguments are built, so the colour is set before the
            // animation is posted 20 ms later through the wave view's own queue.
            waveView.postDelayed(new WaveProgressRunnable(context, rightRate, waveView, waveText, classRateText, applyColor(rightRate, waveView), student.getStudentName()), 20);
        }
    }
}
