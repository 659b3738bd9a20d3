/*
 * Shows a titled set of help pages in a ViewPager, with left and right arrows and a row of dot
 * indicators. The "Type" extra picks the title and the drawables, and afterInit builds one page
 * and one dot per drawable through addPages and addPoint. onPageSelected keeps currentPage, the
 * dots and the arrows in step as the user moves. Tapping a page advances to the next one; on the
 * last page it finishes the screen, first opening NewMeActivity for the join-class type.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.adapter.ViewPagerAdapter;
import com.valteza.student.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowSoftwareDesActivity extends BaseFragmentActivity implements View.OnClickListener
                                    ,ViewPager.OnPageChangeListener{
    private ImageView leftImage;
    private ImageView rightImage;
    private ViewGroup pointGroup;
    private RelativeLayout backBtn;
    private TextView titleText;
    /**
     * Values for the "Type" extra. Each one picks a title and a drawable set in afterInit. A
     * bundle without the key yields 0, which matches no case, so no pages are added.
     */
    public static final int TYPE_DOING_HOMEWORK=1;
    public static final int TYPE_CHECK_HOMEWORK=2;
    public static final int TYPE_COUNT_TEXT=3;
    public static final int TYPE_CHART_TEXT=4;
    public static final int TYPE_ME_TEXT=5;
    public static final int TYPE_DOING_HELPER=6;
    public static final int TYPE_JOIN_CLASS_HELPER=7;
    public static final int TYPE_USER_INFO_CHANGE=8;


    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private List<View> pageViews;
    /**
     * One indicator ImageView per page, with the same index as pageViews.
     */
    private List<ImageView> pointViews;
    private int type=TYPE_DOING_HOMEWORK;
    //初始页面
    private int currentPage=0;

    @Override
    protected void initParams() {
        Bundle bundle=getIntent().getBundleExtra("data");
        if(bundle!=null){
            type=bundle.getInt("Type");
        }
    }


    @Override
    protected View getSnackbarView() {
        return titleText;
    }

    @Override
    protected void initView() {
        leftImage= (ImageView) findView(R.id.left_img);
        rightImage= (ImageView) findView(R.id.right_img);

        pointGroup= (ViewGroup) findView(R.id.point_group);
        backBtn= (RelativeLayout) findView(R.id.common_back_btn);
        titleText= (TextView) findView(R.id.software_title_tv);

        viewPager= (ViewPager) findView(R.id.show_software_page);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_back_btn:
                this.finish();
                break;
            case R.id.left_img:
                // ViewPager clamps the item to the valid range, so on page 0 this stays at 0, and
                // on the last page the right arrow click stays put.
                viewPager.setCurrentItem(currentPage-1);
                break;
            case R.id.right_img:
                viewPager.setCurrentItem(currentPage+1);
                break;
            case R.id.show_software_item:
                // The tag holds the page index set in addPages. With 3 pages, tapping index 1
                // gives 2 and shows the last page; tapping index 2 gives 3, which is not below 3,
                // so the screen closes.
                int currentItem=(int) view.getTag()+1;
                if(currentItem<pageViews.size()){
                    viewPager.setCurrentItem(currentItem);
                }else{
                    if(type==TYPE_JOIN_CLASS_HELPER){
                        openActivity(NewMeActivity.class);
                    }
                    this.finish();
                }
                break;
        }
    }

    private void addPages(int[] images){
        // Only pageViews is cleared; indicators are appended by addPoint.
        pageViews.clear();
        for(int i=0;i<images.length;i++){
            View guideItemLayout=View.inflate(this,R.layout.show_software_item_layout,null);
            View relativeLayout= guideItemLayout.findViewById(R.id.show_software_item);
            relativeLayout.setOnClickListener(this);
            // Stores the page index that onClick reads back to find the next page.
            relativeLayout.setTag(i);
            relativeLayout.setBackgroundResource(images[i]);
            pageViews.add(guideItemLayout);
            // Adding the dot in the same loop keeps the dot indices matched to the page indices.
            addPoint(i);
        }
    }

    /**
     * The parameter shadows the field. The matching index gets the selected drawable and every
     * other dot the normal one.
     */
    private void updatePoints(int currentPage) {
        int pointSize=pointViews.size();
        for(int i=0;i<pointSize;i++){
            if(currentPage==i){
                pointViews.get(currentPage).setImageDrawable(getResources().getDrawable(R.drawable.selected_point_s));
            }else{
                pointViews.get(i).setImageDrawable(getResources().getDrawable(R.drawable.selected_point_n));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage=position;
        updatePoints(position);
        // Both arrows are reset to visible, then the one at an edge is hidden. With 5 pages,
        // position 0 hides left and position 4 hides right.
        leftImage.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.VISIBLE);
        if(position==0){
            leftImage.setVisibility(View.GONE);
        }else if(position==pageViews.size()-1){
            rightImage.setVisibility(View.GONE);
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //增加点view
    public void addPoint(int index) {
        ImageView pointImage = new ImageView(this);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 15px left margin spaces the dots apart.
        lp.setMargins(15,0,0,0);
        pointImage.setLayoutParams(lp);
        pointImage.setScaleType(ImageView.ScaleType.MATRIX);
        // The first dot starts selected to match the initial currentPage of 0.
        pointImage.setImageDrawable(getResources().getDrawable(index==0?
                R.drawable.selected_point_s:
                R.drawable.selected_point_n));
        pointViews.add(pointImage);
        // Inserting at index keeps the dots in page order within pointGroup.
        pointGroup.addView(pointImage,index);
    }

    @Override
    protected void initListeners() {
        // Both lists are created here because addPages and addPoint fill them during afterInit.
        pageViews=new ArrayList<>();
        pointViews=new ArrayList<>();
    }

    @Override
    protected void initWidgets() {
        backBtn.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);

        // Page changes drive onPageSelected, which updates the dots and arrows.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        switch (type){
            case TYPE_DOING_HOMEWORK:
                titleText.setText(R.string.doing_homework);
                addPages(new int[]{R.drawable.doing_guide_1});
                break;
            case TYPE_CHECK_HOMEWORK:
                titleText.setText(R.string.check_homework);
                addPages(new int[]{R.drawable.guide_check_page_1,R.drawable.guide_check_page_2
                         ,R.drawable.wrong_guide_3});
                break;
            case TYPE_COUNT_TEXT:
                titleText.setText(R.string.count_text);
                addPages(new int[]{R.drawable.count_guide_1,R.drawable.count_guide_2});
                break;
            case TYPE_CHART_TEXT:
                titleText.setText(R.string.chart_text);
                addPages(new int[]{R.drawable.chart_guide_5,R.drawable.knowledge_tree_guide_6,
                        R.drawable.improve_guide_7, R.drawable.degree_guide_8});
                break;
            case TYPE_ME_TEXT:
                titleText.setText(R.string.me_text);
                addPages(new int[]{R.drawable.my_class_guide_9});
                break;
            case TYPE_DOING_HELPER:
                titleText.setText(R.string.doing_helper);
                addPages(new int[]{R.drawable.doing_homework_1,R.drawable.doing_homework_2,
                        R.drawable.doing_homework_3,R.drawable.doing_homework_4,
                        R.drawable.doing_homework_5});
                break;
            case TYPE_JOIN_CLASS_HELPER:
                titleText.setText(R.string.join_class_helper);
                addPages(new int[]{R.drawable.join_class_1,R.drawable.join_class_2,
                                    R.drawable.join_class_3,R.drawable.join_class_4,
                                R.drawable.join_class_5});
                break;
            case TYPE_USER_INFO_CHANGE:
                titleText.setText(R.string.user_info_change);
                addPages(new int[]{R.drawable.user_info_change1,R.drawable.user_info_change2,
                        R.drawable.user_info_change3,R.drawable.user_info_change4,
                        R.drawable.user_info_change5,R.drawable.user_info_change6});
                break;
        }
        // The right arrow is shown only when there is a page to move to. A single-page set hides
        // it.
        if(pageViews.size()>1){
            rightImage.setVisibility(View.VISIBLE);
        }else{
            rightImage.setVisibility(View.GONE);
        }

        adapter=new ViewPagerAdapter(pageViews);
        // Setting the offscreen limit to the page count keeps every page attached, so none is
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(pageViews.size());
        viewPager.setAdapter(adapter);
        // Shows page 0 on entry, matching the dot selected in addPoint.
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_software_describe_layout;
    }

    @Override
    public void loadData2() {

    }


}
