/*
 * Shows exam paper images passed in by the launching intent, one at a time, with previous and next
 * arrows and a page counter. initData2 reads the serialized OriginImageInfo list from the "data"
 * bundle. onViewsReady shows the entry at currentIndex, and onClick moves currentIndex and calls
 * showPage again. showPage sets the arrows and counter from currentIndex and the list size, then
 * loads the image with Glide and hands the bitmap to the zoomable view. The arrow clicks open a
 * progress dialog that the Glide callbacks close.
 */
package com.valteza.student.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.diyview.ZoomImageView;
import com.valteza.student.entity.OriginImageInfo;
import com.valteza.student.util.DialogUtils;

import java.util.ArrayList;

public class ShowExamPaperActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleText;
    private RelativeLayout backBtn;
    private RelativeLayout otherBtn;
    private TextView otherText;
    private TextView pageNumText;
    private ZoomImageView imageView;
    private ImageView lastImage;
    private ImageView nextImage;
    /**
     * Starts as an empty list so that size checks work when no bundle arrives. initData2 replaces
     * it with the deserialized list, which is null when the "urlList" key is absent.
     */
    private ArrayList<OriginImageInfo> originImages=new ArrayList<>();
    /**
     * Zero-based position in originImages. showPage reads it for the arrows and counter, and
     * onClick reads it to pick the image to share or to move to.
     */
    private int currentIndex=0;

    @Override
    protected void setListeners() {
        // Only the two arrows are registered here.
        lastImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
    }

    @Override
    protected void loadData3() {
        imageView= (ZoomImageView) findView(R.id.imageView);
        lastImage= (ImageView) findView(R.id.last_image);
        nextImage= (ImageView) findView(R.id.next_image);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn= (RelativeLayout) findView(R.id.common_other_btn);
        otherText= (TextView) findView(R.id.common_other_tv);
        titleText= (TextView) findView(R.id.common_title_tv);
        pageNumText= (TextView) findView(R.id.num_page_tv);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void afterInit() {
        super.afterInit();
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.VISIBLE);
        otherText.setText("分享");
        otherText.setVisibility(View.VISIBLE);
        titleText.setText("查看原卷");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_exam_paper_layout;
    }

    @Override
    protected void initData2() {
        // If the "data" bundle is missing, originImages keeps its empty default.
        Bundle bundle=getIntent().getBundleExtra("data");
        if(bundle!=null){
            originImages= (ArrayList<OriginImageInfo>) bundle.getSerializable("urlList");
        }
    }

    /**
     * The image URL comes in as an argument, but the arrows and counter are taken from
     * currentIndex, so callers pass originImages.get(currentIndex).getUrl() to keep the two in
     * step.
     */
    public void showPage(String imageUrl) {
        // The first page hides the previous arrow and the last page hides the next arrow. With 3
        // images, index 0 hides previous and index 2 hides next; a single image hides both.
        if(currentIndex==0){
            lastImage.setVisibility(View.GONE);
        }else{
            lastImage.setVisibility(View.VISIBLE);
        }
        if(currentIndex==originImages.size()-1){
            nextImage.setVisibility(View.GONE);
        }else{
            nextImage.setVisibility(View.VISIBLE);
        }
        // The counter is one-based: index 1 of 3 shows "2/3".
        pageNumText.setText((currentIndex+1)+"/"+originImages.size());
        // The bitmap is requested at the screen size held by app, and every decoded form is kept
        // in Glide's disk cache.
        Glide.with(this).load(imageUrl)
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>(app.screenWidth,app.screenHeight) {

                    @Override
                    public void onResourceReady(Bitmap glideImage, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The progress dialog is dismissed here when a bitmap arrives, and in
                        // onLoadFailed when the load fails.
                        if(glideImage!=null){
                            dismissProgressDialog();
                            imageView.setImageBitmap(glideImage);
                        }

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Closing the dialog on failure keeps a failed load from leaving it on
                        // screen.
                        super.onLoadFailed(e, errorDrawable);
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    protected View getSnackbarView() {
        return titleText;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_back_btn:
                this.finish();
                break;
            case R.id.common_other_btn:
                // Shares the URL of the page currently shown.
                DialogUtils.share(this,"示例学堂","示例学堂试卷分享",originImages.get(currentIndex).getUrl(),
                        "http://assets.example/school/cover/logo.png");
                break;
            case R.id.last_image:
                // The dialog opened here is closed by the Glide callbacks in showPage once the
                // load finishes or fails.
                showProgressDialog();
                // Moves back only when not already on the first page.
                if(currentIndex>0){
                    currentIndex--;
                    showPage(originImages.get(currentIndex).getUrl());
                }
                break;
            case R.id.next_image:
                showProgressDialog();
                if(currentIndex<originImages.size()){
                    currentIndex++;
                }
                showPage(originImages.get(currentIndex).getUrl());
                break;
        }
    }

    @Override
    public void onViewsReady() {
        // Guards against a null list (missing key) and an empty one, so get(currentIndex) is only
        // called when at least one image exists.
        if(originImages!=null&& originImages.size()>0){
            showPage(originImages.get(currentIndex).getUrl());
        }
    }
}
