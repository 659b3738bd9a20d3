/*
 * Shows the details of one system message passed in as a serialized MessageEntity. initData2 reads
 * the message from the "data" bundle. afterInit sets the header from its type, and onViewsReady
 * fills the body, sender and send time. The body text is built per message type, using the class
 * name and text the message carries.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.util.DateUtils;

public class ShowSystemMsgActivity extends BaseActivity implements View.OnClickListener{


    private TextView titleText;
    private RelativeLayout backBtn;
    private ImageView otherIcon;
    private RelativeLayout otherBtn;
    private TextView otherText;

    private TextView typeText;
    private TextView contentText;
    private TextView senderText;
    private TextView timeText;
    private MessageEntity message;



    @Override
    protected void loadData3() {
        titleText= (TextView) findView(R.id.common_title_tv);
        backBtn= (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon= (ImageView) findView(R.id.common_other_ico);
        otherBtn= (RelativeLayout) findView(R.id.common_other_btn);
        otherText= (TextView) findView(R.id.common_other_tv);

        typeText= (TextView) findView(R.id.msg_type_tv);
        timeText= (TextView) findView(R.id.msg_send_time);
        contentText= (TextView) findView(R.id.msg_content_tv);
        senderText= (TextView) findView(R.id.msg_sender_name);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // Type 21 uses the message's own title and hides the type label. Every other type shows
        // the generic details title and the label. This reads message directly, so it expects
        // initData2 to have set it.
        if(message.getMessageType()==21){
            titleText.setText(message.getTitle());
            typeText.setVisibility(View.GONE);
        }else{
            titleText.setText(getString(R.string.message_details_tv));
            typeText.setVisibility(View.VISIBLE);
        }
        backBtn.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space in the header layout, unlike GONE.
        otherBtn.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherText.setVisibility(View.VISIBLE);
        otherText.setText(R.string.i_want_to_feedback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_system_msg_layout;
    }

    @Override
    protected void initData2() {
        Bundle bundle=getIntent().getBundleExtra("data");
        if(bundle!=null){
            // Read under the key "MessageEntity"; it stays null when the bundle is missing.
            message= (MessageEntity) bundle.getSerializable("MessageEntity");
        }
    }

    @Override
    protected View getSnackbarView() {
        return titleText;
    }

    @Override
    public void onViewsReady() {
        if(message!=null){
            // Types 19 and 12 show the raw text. Type 9 reports acceptance and 7 a pending review,
            // both with the class name. Type 10 reports rejection and appends the reason after a
            // line break. Type 11 shows a fixed string resource.
            switch (message.getMessageType()){
                case 19:
                case 12:
                    contentText.setText(message.getTextMessage());
                    break;
                case 9://同意
                    contentText.setText("你加入"+message.getClassName()+"的请求已接受");
                    break;
                case 10://拒绝
                    // The "\r\n" puts the reason on its own line below the rejection text.
                    String messageText="你加入"+message.getClassName()+"的请求被拒绝. \r\n";
                    String cause="原因:"+message.getTextMessage();
                    contentText.setText(messageText+cause);
                    break;
                case 7:
                    contentText.setText("你加入"+message.getClassName()+"的请求核审中");
                    break;
                case 11:
                    contentText.setText(R.string.submit_feedback);
                    break;
                default:
                    // Null or empty text is shown as an empty string.
                    contentText.setText(TextUtils.isEmpty(message.getTextMessage())?"":message.getTextMessage());
                    break;
            }
            senderText.setText(message.getSenderName());
            // The creation time is formatted by DateUtils.formatSlashDateTime.
            timeText.setText(DateUtils.formatSlashDateTime(message.getCreateTime()));
        }

    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled here.
        switch (view.getId()){
            case R.id.common_back_btn:
                this.finish();
                break;
        }
    }
}
