/*
 * Serializable entry naming one subject service in a product's service list.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 商品包含的一个科目服务。
 */
public class GoodsParameterEntity implements Serializable {

    private static final long serialVersionUID = 8052538894537363378L;
    private String subjectName;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
