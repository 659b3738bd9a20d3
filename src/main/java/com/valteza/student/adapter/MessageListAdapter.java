/*
 * Feeds a ListView of inbox messages. getView inflates or reuses a row, and the row's holder fills
 * the icon, type label, title, sender name, a progress or details line and the send time from one
 * MessageEntity. The message type decides which of these fields appear and where the title comes
 * from: the knowledge point name, a class name, the subject, a string resource, or the message's
 * own title or text. Class names are looked up among the logged-in student's classes held by
 * MyApplication, with the message's own class name as the fallback. Rows are recycled, so each
 * bind writes its values over whatever the previous message left in the row.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.ReceiversData;
import com.valteza.student.util.DateUtils;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    /**
     * Held by reference exactly as passed in, so changes the caller makes to this list show up
     * here once the adapter is refreshed.
     */
    private List<MessageEntity> messages;
    /**
     * Used to inflate rows and to resolve colours and strings, so it must stay a live activity
     * context while the list is shown.
     */
    private Context context;
    /**
     * Both constructors only store the activity as a Context; the two overloads let either
     * activity base class be passed in.
     */
    public MessageListAdapter(List<MessageEntity> data, BaseActivity context){
        this.messages = data;
        this.context = context;
    }
    public MessageListAdapter(List<MessageEntity> data, BaseFragmentActivity context){
        this.messages = data;
        this.context = context;
    }
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageEntity getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder mViewHolder;
        if (convertView == null) {
            // Inflated with no parent, so layout parameters on the row layout's root are not
            // applied here.
            convertView = View.inflate(context, R.layout.message_item_layout,
                    null);
            mViewHolder = new MessageViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MessageViewHolder) convertView.getTag();
        }
        // Every row, new or recycled, is rebound in full from the item at this position.
        mViewHolder.bind(getItem(position));
        return convertView;
    }
    /**
     * Caches a row's six child views once and rewrites them on each bind.
     */
    private class MessageViewHolder {
        private ImageView iconView;
        private TextView typeView;
        private TextView titleView;
        private TextView nameView;
        private TextView proportionView;
        private TextView timeView;
        public MessageViewHolder(View v) {
            this.iconView = (ImageView) v.findViewById(R.id.msg_type_ico);
            this.typeView = (TextView) v.findViewById(R.id.msg_type_tv);
            this.titleView = (TextView) v.findViewById(R.id.msg_title_tv);
            this.nameView = (TextView) v.findViewById(R.id.msg_name_tv);
            this.proportionView = (TextView) v.findViewById(R.id.msg_proportion_tv);
            this.timeView = (TextView) v.findViewById(R.id.msg_receive_time_tv);
        }
        /**
         * Falls back to the message's own class name when the class is not among the student's
         * classes or its grade name is empty; otherwise it uses the class entity's full name. A
         * non-null classEntity must also have a grade entity; otherwise the call throws, and
         * bind's catch ends that row's update.
         */
        private String resolveClassName(ClassEntity classEntity,MessageEntity data){
            String className;
            if(classEntity == null || TextUtils.isEmpty(classEntity.getGradeEntity().getGradeName())){
                className =  data.getClassName();
            }else{
                className =  classEntity.getAllName();
            }
            return className;
        }

        /**
         * 通过classID找到班级实体类
         */
        private ClassEntity findClassEntity(int classID){
            // Reads the current student's class list from the application object on every call.
            // The linear scan returns the first class whose id matches; it returns null when the
            // list is null or empty, or when nothing matches.
            List<ClassEntity> myClass = MyApplication.getAppContext().getStudent().getMyClass();
            if(myClass != null && myClass.size() > 0){
                for (ClassEntity entity : myClass){
                    if(entity.getClassID() == classID){
                        return entity;
                    }
                }
            }
            return null;
        }

        /**
         * Looks up the message's class, then sets the icon, labels and texts for its type, then
         * the timestamp. Everything runs inside one try block, so a failure part-way leaves the
         * row with a mix of new and recycled values.
         */
        public void bind(MessageEntity data) {
            try{
                // Looked up once per bind, although only types 7, 9, 10 and 14 use the result,
                // through resolveClassName.
                ClassEntity classEntity = findClassEntity(data.getClassID());
                // In every branch, isRead chooses between that type's pair of icons: the first
                // when read, the second when unread.
                boolean isRead = data.getIsRead();
                String title;
                // Several branches (34, 15, 13, 16, 14) never set typeView, so its label is cleared
                // here first; a recycled row can still keep the colour it showed before. Only some
                // branches set proportionView's text colour, so that colour can carry over too.
                typeView.setText("");
                // Types 23 and 24 share a branch, as do 20 and 21. Unknown types fall to default,
                // which, like 19, 20 and 21, shows the message title with the proportion line
                // hidden.
                switch (data.getMessageType()) {
                    case 1:
                        if(isRead){
                            iconView.setImageResource(R.drawable.thumbs_up_ico_r);
                        }else{
                            iconView.setImageResource(R.drawable.thumbs_up_ico_r_n);
                        }
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        typeView.setText("[点赞]");
                        // The title wraps the knowledge point name in brackets ahead of the fixed
                        // suffix, and no progress line is shown.
                        titleView.setText("[" + data.getKnowledgeName() + "]" + "知识点的点赞");
                        proportionView.setVisibility(View.GONE);
                        nameView.setText(data.getSenderName());

                        break;
                    case 2:
                        if(isRead){
                            iconView.setImageResource(R.drawable.leaving_message_ico);
                        }else{
                            iconView.setImageResource(R.drawable.leaving_message_ico_n);
                        }
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_ddd23a));
                        typeView.setText("[留言]");
                        titleView.setText("[" + data.getKnowledgeName() + "]" + "知识点的留言");
                        proportionView.setVisibility(View.GONE);
                        nameView.setText(data.getSenderName());
                        break;
                    case 3:
                        if(isRead){
                            iconView.setImageResource(R.drawable.promote_ico_r);
                        }else{
                            iconView.setImageResource(R.drawable.promote_ico_r_n);
                        }
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_ab3b3a));
                        typeView.setText("[任务]");
                        title = "[" + data.getKnowledgeName() + "]知识点提升任务";
                        titleView.setText(title);
                        nameView.setText(data.getSenderName());
                        // Only the first receiver is read. Its proficiencyDest is treated as a
                        // fraction and scaled to a percentage: 0.5 becomes 50.0, which is then
                        // formatted with AppConfig.INTEGER_FORMAT and followed by "%".
                        if(data.getReceivers() != null && data.getReceivers().size()>0){
                            ReceiversData receiversData = data.getReceivers().get(0);
                            double proficiency = receiversData.getProficiencyDest()*100;
                            proportionView.setText("请提升至:"+ AppConfig.INTEGER_FORMAT.format(proficiency)+"%");
                        }

                        proportionView.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        if(isRead){
                            iconView.setImageResource(R.drawable.promote_c_ico_y);
                        }else{
                            iconView.setImageResource(R.drawable.promote_c_ico_y_n);
                        }
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_ab3b3a));
                        typeView.setText("[完成任务]");
                        title = "[" + data.getKnowledgeName() + "]知识点提升任务完成";
                        titleView.setText(title);
                        nameView.setText(data.getSenderName());
                        // Like type 3, this uses the first receiver's proficiencyDest, the target.
                        // Unlike type 3, it shows an explicit 0% when there are no receivers.
                        if(data.getReceivers() != null && data.getReceivers().size()>0){
                            ReceiversData receiversData = data.getReceivers().get(0);

                            double proficiency = receiversData.getProficiencyDest()*100;

                            proportionView.setText("已达成目标:" + AppConfig.INTEGER_FORMAT.format(proficiency)+"%");
                        }else{
                            proportionView.setText("已达成目标:0%");
                        }

                        proportionView.setVisibility(View.VISIBLE);
                        break;

                    case 6:
                        if(isRead){
                            iconView.setImageResource(R.drawable.promote_ico_y);
                        }else{
                            iconView.setImageResource(R.drawable.promote_ico_y_n);
                        }
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_ab3b3a));
                        typeView.setText("[完成提升]");
                        title = "[" + data.getKnowledgeName() + "]知识点完成提升";
                        titleView.setText(title);
                        nameView.setText(data.getSenderName());
                        if(data.getReceivers() != null && data.getReceivers().size()>0){
                            ReceiversData receiversData = data.getReceivers().get(0);
                            // This type reads getProficiency rather than proficiencyDest, so it
                            // reports the level reached instead of the target; for example, 0.75
                            // is shown from 75.0.
                            double proficiency = receiversData.getProficiency()*100;
                            proportionView.setText("已提升至:"+AppConfig.INTEGER_FORMAT.format(proficiency)+"%");
                        }else{
                            proportionView.setText("已提升至:0%");
                        }
                        proportionView.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        if(isRead){
                            iconView.setImageResource(R.drawable.class_manager_ico_y);
                        }else{
                            iconView.setImageResource(R.drawable.class_manager_ico_y_n);
                        }
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_ddd23a));
                        typeView.setText("[班级管理]");
                        // The class name comes from resolveClassName. The same pattern, with a
                        // different ending, builds the titles for types 9 and 10.
                        title = "加入"+ resolveClassName(classEntity,data)+ "请求审核中";
                        titleView.setText(title);
                        proportionView.setVisibility(View.GONE);
                        nameView.setText(data.getSenderName());
                        // All three class-management types end with the same check-details line in
                        // the same colour, whatever the outcome of the request.
                        proportionView.setText(context.getString(R.string.check_details));
                        proportionView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        proportionView.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        if(isRead){
                            iconView.setImageResource(R.drawable.class_manager_ico_r);
                        }else{
                            iconView.setImageResource(R.drawable.class_manager_ico_r_n);
                        }
                        typeView.setText("[班级管理]");
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        // Type 9 shows the same icon pair as type 10; the two differ only in the
                        // type label colour and the title ending.
                        title = "加入"+ resolveClassName(classEntity,data)+ "审核已通过";
                        titleView.setText(title);
                        proportionView.setVisibility(View.GONE);
                        nameView.setText(data.getSenderName());
                        proportionView.setText(context.getString(R.string.check_details));
                        proportionView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        proportionView.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        if(isRead){
                            iconView.setImageResource(R.drawable.class_manager_ico_r);
                        }else{
                            iconView.setImageResource(R.drawable.class_manager_ico_r_n);
                        }
                        typeView.setText("[班级管理]");
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_ab3b3a));
                        title = "加入"+ resolveClassName(classEntity,data)+ "的请求被拒绝";
                        titleView.setText(title);
                        proportionView.setVisibility(View.GONE);
                        nameView.setText(data.getSenderName());
                        proportionView.setText(context.getString(R.string.check_details));
                        proportionView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        proportionView.setVisibility(View.VISIBLE);
                        break;
                    case 34:
                        if(isRead){
                            iconView.setImageResource(R.drawable.sys_message_ico);
                        }else{
                            iconView.setImageResource(R.drawable.sys_message_ico_n);
                        }
                        // The title here is the message's text body rather than its title field;
                        // no type label or type colour is written for this type.
                        titleView.setText(data.getTextMessage());
                        nameView.setText(data.getSenderName());
                        proportionView.setText(context.getString(R.string.check_details));
                        proportionView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        proportionView.setVisibility(View.VISIBLE);
                        break;

                    case 11:
                        if(isRead){
                            iconView.setImageResource(R.drawable.sys_message_ico);
                        }else{
                            iconView.setImageResource(R.drawable.sys_message_ico_n);
                        }
                        typeView.setText("[系统消息]");
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        nameView.setText(data.getSenderName());
                        // Types 11 and 12 share the icon pair and layout and differ only in the
                        // title string resource.
                        titleView.setText(context.getString(R.string.submit_feedback));
                        proportionView.setText(context.getString(R.string.check_details));
                        proportionView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        proportionView.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        if(isRead){
                            iconView.setImageResource(R.drawable.sys_message_ico);
                        }else{
                            iconView.setImageResource(R.drawable.sys_message_ico_n);
                        }
                        typeView.setText("[系统消息]");
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        nameView.setText(data.getSenderName());
                        titleView.setText(context.getString(R.string.reply_feedback));
                        proportionView.setText(context.getString(R.string.check_details));
                        proportionView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        proportionView.setVisibility(View.VISIBLE);
                        break;
                    case 23:
                    case 24:
                        if(isRead){
                            iconView.setImageResource(R.drawable.promote_ico_y);
                        }else{
                            iconView.setImageResource(R.drawable.promote_ico_y_n);
                        }
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_ab3b3a));
                        // The title comes straight from the message. The type label keeps the
                        // empty text set before the switch; only its colour is written.
                        titleView.setText(data.getTitle());
                        nameView.setText(data.getSenderName());
                        proportionView.setVisibility(View.VISIBLE);
                        proportionView.setText(context.getString(R.string.check_details));
                        proportionView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        break;
                    case 15:
                        if(isRead){
                            iconView.setImageResource(R.drawable.voice_explain_ico_r);
                        }else{
                            iconView.setImageResource(R.drawable.voice_explain_ico_r_n);
                        }
                        // The title is a fixed string resource; the message contributes only the
                        // sender name.
                        titleView.setText(context.getString(R.string.voice_explain_msg));
                        nameView.setText(data.getSenderName());
                        proportionView.setText(context.getString(R.string.check_details));
                        proportionView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        proportionView.setVisibility(View.VISIBLE);
                        break;
                    case 13:
                        if(isRead){
                            iconView.setImageResource(R.drawable.correction_ico_r);
                        }else{
                            iconView.setImageResource(R.drawable.correction_ico_r_n);
                        }
                        // A fixed reminder title with no details line.
                        titleView.setText("错题本还有错题未订正,请尽快订正");
                        nameView.setText(data.getSenderName());
                        proportionView.setVisibility(View.GONE);
                        break;
                    case 16:
                        if(isRead){
                            iconView.setImageResource(R.drawable.sys_message_ico);
                        }else{
                            iconView.setImageResource(R.drawable.sys_message_ico_n);
                        }
                        // The subject name is put in front of a fixed suffix; a null subject would
                        // be shown as the text "null".
                        titleView.setText(data.getSubjectName()+"作业已批改完成");
                        nameView.setText(data.getSenderName());
                        proportionView.setText(context.getString(R.string.check_details));
                        proportionView.setTextColor(ContextCompat.getColor(context,R.color.color_86c166));
                        proportionView.setVisibility(View.VISIBLE);
                        break;
                    case 14:
                        if(isRead){
                            iconView.setImageResource(R.drawable.weekly_ico);
                        }else{
                            iconView.setImageResource(R.drawable.weekly_ico_n);
                        }
                        // Puts the class name before the bracketed subject, so class "A" and
                        // subject "B" give "A[B]" followed by the fixed suffix.
                        title = resolveClassName(classEntity,data)+ "["+data.getSubjectName()+"]作业周报";
                        titleView.setText(title);
                        nameView.setText(data.getSenderName());
                        proportionView.setVisibility(View.GONE);
                        break;
                    case 19:
                        if(isRead){
                            iconView.setImageResource(R.drawable.class_manager_ico_r);
                        }else{
                            iconView.setImageResource(R.drawable.class_manager_ico_r_n);
                        }
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_ab3b3a));
                        // Same layout as the default branch, but with this type's own icon pair.
                        titleView.setText(data.getTitle());
                        nameView.setText(data.getSenderName());
                        proportionView.setVisibility(View.GONE);
                        break;
                    case 20:
                    case 21:
                        if(isRead){
                            iconView.setImageResource(R.drawable.sys_message_ico);
                        }else{
                            iconView.setImageResource(R.drawable.sys_message_ico_n);
                        }
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_ab3b3a));
                        titleView.setText(data.getTitle());
                        nameView.setText(data.getSenderName());
                        proportionView.setVisibility(View.GONE);
                        break;

                    default:
                        if(isRead){
                            iconView.setImageResource(R.drawable.sys_message_ico);
                        }else{
                            iconView.setImageResource(R.drawable.sys_message_ico_n);
                        }
                        typeView.setTextColor(ContextCompat.getColor(context,R.color.color_ab3b3a));
                        titleView.setText(data.getTitle());
                        nameView.setText(data.getSenderName());
                        proportionView.setVisibility(View.GONE);
                        break;
                }
                // Set after the switch, so every type that reaches this line shows its time as
                // formatted by DateUtils.formatSlashDateTime.
                timeView.setText(DateUtils.formatSlashDateTime(data.getCreateTime()));
            }catch (Exception e){
                // Any exception in bind, such as a null receivers entry, a missing grade entity or
                // a null field read inside DateUtils, is only logged with its text. The views set
                // before the failure keep their new values, and the rest, including the timestamp,
                // keep what the recycled row last showed.
                Log.i("Leo",getClass() + "_error_1:"+ e.toString());
            }
        }
    }
}
