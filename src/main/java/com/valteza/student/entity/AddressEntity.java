/*
 * A plain data holder with no validation: each field keeps its default of 0, null or false until
 * its setter runs.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 收货地址，由 fastjson 解析，也放在 Bundle 里传递。
 */
public class AddressEntity implements Serializable {

    /**
     * A fixed serialVersionUID stops Java serialization from computing one from the class shape,
     * so adding members does not by that alone break reading earlier serialized instances.
     */
    private static final long serialVersionUID = 1276475379271624302L;
    private int addressID;
    private String addressee;// 收货人
    private String mobile;
    private String province;
    private String city;
    private String district;
    private String town;// 详细地址
    private String address;
    private boolean isDefault;// 是否默认地址

    public String getAddress() {
        return address;
    }

    public String getAddressee() {
        return addressee;
    }

    public int getAddressID() {
        return addressID;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getTown() {
        return town;
    }

    /**
     * Because the getter is isDefault and the setter is setDefault, bean introspection sees a
     * property named default rather than isDefault.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public void setAddressID(int addressID) {
        this.addressID = addressID;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setTown(String town) {
        this.town = town;
    }
}
