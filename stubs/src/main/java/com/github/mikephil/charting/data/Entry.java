/*
 * Replacement for MPAndroidChart (com.github.mikephil.charting, 2.0.x API), written from the app's
 * callers: one pie value and the index of its x label.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
