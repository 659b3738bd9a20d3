/*
 * Receives the index before and after each selection change caused by scrolling.
 */
package com.valteza.student.diyview.WheelView;

/**
 * 滚轮选中项变化回调（用户滑动时触发，setCurrentIndex 不触发）
 */
public interface OnWheelChangedListener {

    void onWheelChanged(WheelView view, int oldIndex, int newIndex);
}
