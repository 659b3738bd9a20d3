/*
 * Replacement for the city picker library (com.lljjcoder), written from the app's callers:
 * a district, as read from the picker's data file.
 */
package com.lljjcoder.bean;

public class DistrictBean {

    private String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
