/*
 * Builds the pages of a swipeable usage guide: one inflated item layout per entry in pageImages,
 * appended to the caller's list and shown on the given ViewPager through a new ViewPagerAdapter.
 * Every page except the last shows a progress dot from pointImages and keeps its image disabled.
 * The last page hides the dot, enables its image and shows the enter button.
 */
package com.valteza.student.presenter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.adapter.ViewPagerAdapter;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;

import java.util.List;

public class GuidePagerPresenter extends BasePresenter {
    //引导页图片
    private int[] pageImages = new int[]{
            R.drawable.function_page_1,
            R.drawable.function_page_2,
            R.drawable.function_page_3,
            R.drawable.function_page_4,
    };
    //跳点图标
    private int[] pointImages = new int[]{
            R.drawable.function_point_1,
            R.drawable.function_point_2,
            R.drawable.function_point_3,
            -1,
    };

    @Override
    public void onResult(Object... result) {

    }

    //构建使用引导页面
    public void buildGuidePages(List<View> dataList, ViewPagerAdapter pagerAdapter, ViewPager viewPage, BaseFragmentActivity activity) {
        // With four images, pages 0 to 2 take the middle-page branch and page 3 takes the
        // last-page branch.
        for (int i = 0; i < pageImages.length; i++) {
            View view = View.inflate(activity, R.layout.show_software_item_layout, null);//使用指导项目布局
            View showSoftwareItem = view.findViewById(R.id.show_software_item);//使用指导图
            ImageView potionIco = (ImageView) view.findViewById(R.id.potion_ico);//底部跳点
            TextView gotoUseTV = (TextView) view.findViewById(R.id.goto_use_tv);//最后一页进入按钮
            showSoftwareItem.setBackgroundResource(pageImages[i]);
            if (i == pageImages.length - 1) { //最后一页
                showSoftwareItem.setEnabled(true);  //使用指导图可点击
                potionIco.setVisibility(View.GONE);  //底部跳点隐藏
                gotoUseTV.setVisibility(View.VISIBLE);  //最后一页进入按钮显示
            } else {  //中间页面
                showSoftwareItem.setEnabled(false);  //使用指导图不可点击
                potionIco.setImageResource(pointImages[i]);  //底部设置对应图标
                potionIco.setVisibility(View.VISIBLE);  //底部跳点显示
                gotoUseTV.setVisibility(View.GONE);     //最后一页进入按钮隐藏
            }
            dataList.add(view);
        }
        //设置使用指导pager资源
        pagerAdapter = new ViewPagerAdapter(dataList);
        // The limit equals the page count (four here), so every page stays loaded instead of being
        // rebuilt while the user swipes.
        viewPage.setOffscreenPageLimit(dataList.size());//设置预加载pager数量为最大值
        viewPage.setAdapter(pagerAdapter);//绑定使用指导使用页面
    }
}
