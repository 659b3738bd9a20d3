/*
 * Replacement for the permission helper library (com.hjq.permissions), written from the app's
 * callers: the request callback. noPermission() gets the denied permissions and whether any was
 * denied for good ("don't ask again"), hasPermission() the granted ones and whether all asked for
 * were granted.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** 有权限被拒绝；quick 为 true 表示被永久拒绝 */
    void noPermission(List<String> denied, boolean quick);

    /** 有权限被授予；isAll 为 true 表示全部授予 */
    void hasPermission(List<String> granted, boolean isAll);
}
