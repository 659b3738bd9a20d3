/*
 * Shows one cover image and a trimmed title inside a fragment, and passes taps on the image back
 * to a DoingHomeworkView. The owner fills it through setAssistCover, setTitle, setIndex and
 * setView. Those setters must run before setListeners, which reads assistCover and title, and
 * before onClick, which reads view and index. Glide loads the image, with one local drawable used
 * both as the placeholder and as the fallback when no cover address is given.
 */
package com.valteza.student.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valteza.student.R;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.entity.AssistCoverEntity;
import com.valteza.student.view.DoingHomeworkView;

public class AssitsCoverFragment extends BaseFragment implements View.OnClickListener{

    private ImageView coverImage;
    //作业名字
    private TextView  titleView;

    private AssistCoverEntity assistCover ;

    private DoingHomeworkView view;

    private String title;

    private int index ;

    @Override
    protected void bindViews(View rootView) {
        coverImage =  (ImageView) findView(rootView, R.id.assits_cover_img);
        titleView = (TextView) findView(rootView,R.id.homework_title);
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
    }

    public int getIndex(){
        return index;
    }
    public void setAssistCover(AssistCoverEntity assistCover){
        this.assistCover = assistCover;
    }
    // the word "作业" is dropped from the shown title
    public void setTitle(String title){
        // replace removes every occurrence, so "作业3" becomes "3"; a null title throws here because
        // nothing checks it first.
        if(title.contains("作业")){
            this.title = title.replace("作业","");
        }else{
            this.title = title;
        }
    }
    public void setIndex(int mIndex){
        this.index =mIndex;
    }
    public void setView(DoingHomeworkView mView){
        this.view = mView;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // The field view, not the tapped widget, gets the call, and the tapped cover image goes
        // along as the second argument.
        this.view.onItemClick(getIndex(), view);
    }

    @Override
    public void setListeners() {
        try {
            String url = assistCover.getTeachingAssistCover();
            if (url != null && url.length() > 0) {
                Glide.with(getActivity()).load(url).placeholder(R.drawable.main_bottom_r_cmg).centerCrop().into(coverImage);
            } else {
                Glide.with(getActivity()).load(R.drawable.main_bottom_r_cmg).dontAnimate().into(coverImage);
            }
            titleView.setText(title);
        } catch (Exception e) {
            // A null assistCover ends up here too, since its getter is called inside the try
            // block.
            logException(getClass(), "error_1", e);
        }
    }

    @Override
    protected void initViews() {
        coverImage.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.assits_cover_layout;
    }
}
