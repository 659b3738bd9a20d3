/*
 * Replacement for the city picker library (com.lljjcoder), written from the app's callers:
 * a province and its cities, as read from the picker's data file.
 */
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

public class ProvinceBean {

    private String name;
    private List<CityBean> cityList = new ArrayList<CityBean>();

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }
}
