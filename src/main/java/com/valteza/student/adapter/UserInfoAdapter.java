/*
 * Lists profile fields as fixed-height rows, each built from one ProfileDataEntity, with a title,
 * a value and an icon. getView reuses a UserInfoViewHolder kept in the row's tag, and bind styles
 * the row from the entity's type and from whether it is the last position. The row height is
 * derived once from the screen width in the constructor and shared by all holders.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.ProfileDataEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.List;

public class UserInfoAdapter extends BaseAdapter {
    private List<ProfileDataEntity> items;
    private Context context;
    /**
     * Used as the row height, not a width: 12% of screen width, which is 129 px on a 1080 px
     * screen.
     */
    private int itemWidth;

    public UserInfoAdapter(Context context, List<ProfileDataEntity> datas) {
        this.context = context;
        this.items = datas;
        itemWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.12);
    }

    @Override
    public ProfileDataEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfoViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.user_info_item_layout, null);
            holder = new UserInfoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserInfoViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position),position);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class UserInfoViewHolder {
        private RelativeLayout bigLayout;
        private TextView titleTv, contentTv;
        private ImageView rightIco;
        private ViewGroup.LayoutParams layoutParams;
        private View topView, bottomLine, rightView;


        public UserInfoViewHolder(View convertView) {
            topView = convertView.findViewById(R.id.top_view);
            rightView = convertView.findViewById(R.id.right_view);
            bottomLine = convertView.findViewById(R.id.bottom_line);
            titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            bigLayout = (RelativeLayout) convertView.findViewById(R.id.big_rl);
            rightIco = (ImageView) convertView.findViewById(R.id.right_ico);
            contentTv = (TextView) convertView.findViewById(R.id.content_tv);
        }

        public void bind(ProfileDataEntity entity,int position ) {
            String type = entity.getType();
            // The types school, phone and address get a top spacer, and other types hide it, which
            // also resets recycled rows.
            if(type.equals("school")
                    ||type.equals("phone")
                    ||type.equals("address")){
                topView.setVisibility(View.VISIBLE);
            }else{
                topView.setVisibility(View.GONE);
            }
            // Only the last row shows the bottom line, found by comparing with the current count.
            if(position == UserInfoAdapter.this.getCount()-1){
                bottomLine.setVisibility(View.VISIBLE);
            }else{
                bottomLine.setVisibility(View.GONE);
            }
            // Each holder fetches the params and sets the height only once, then reapplies them on
            // every bind.
            if(layoutParams==null) {
                layoutParams = bigLayout.getLayoutParams();
                layoutParams.height = itemWidth;
            }
            bigLayout.setLayoutParams(layoutParams);
            rightIco.setImageResource(entity.getIcoResource());
            // Phone rows hide the right view but keep its space, since an INVISIBLE view still
            // takes room in the layout.
            if(type.equals("phone")){
                rightView.setVisibility(View.INVISIBLE);
            }else{
                rightView.setVisibility(View.VISIBLE);
            }
            titleTv.setText(entity.getTitle());
            contentTv.setText(entity.getContent());
        }
    }
}
