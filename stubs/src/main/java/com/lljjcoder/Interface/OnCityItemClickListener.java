/*
 * Replacement for the city picker library (com.lljjcoder), written from the app's callers:
 * told the chosen province, city and district when the picker is confirmed, or that it was
 * cancelled.
 */
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    /** 确定；未显示的级别传 null */
    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
