/*
 * Varargs callback that HttpClient uses to return results, request type first.
 */
package com.valteza.student.base;

/**
 * HttpClient响应回调
 */
public interface ResponseCallback {
    public void onResult(Object... objects);
}
