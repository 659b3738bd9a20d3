/*
 * Replacement for the permission helper library (com.hjq.permissions), written from the app's
 * callers, under the name they use (c_2, the request callback): a() gets the denied permissions
 * and whether any was denied for good ("don't ask again"), b() the granted ones and whether all
 * asked for were granted.
 */
package com.hjq.permissions;

import java.util.List;

public interface c_2 {

    /** 有权限被拒绝；quick 为 true 表示被永久拒绝 */
    void a(List<String> denied, boolean quick);

    /** 有权限被授予；isAll 为 true 表示全部授予 */
    void b(List<String> granted, boolean isAll);
}
