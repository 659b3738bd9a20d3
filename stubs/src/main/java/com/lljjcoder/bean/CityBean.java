/*
 * Replacement for the city picker library (com.lljjcoder), written from the app's callers:
 * a city and its districts, as read from the picker's data file.
 */
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

public class CityBean {

    private String name;
    private List<DistrictBean> cityList = new ArrayList<DistrictBean>();

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DistrictBean> getCityList() {
        return cityList;
    }
}
