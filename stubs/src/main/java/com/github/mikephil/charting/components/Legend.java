/*
 * Replacement for MPAndroidChart (com.github.mikephil.charting, 2.0.x API), written from the app's
 * callers: where the pie's legend (a colour square and x label per slice) goes and its spacing.
 */
package com.github.mikephil.charting.components;

public class Legend {

    /**
     * Only one position exists here, while the library's enum offers several.
     */
    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    private LegendPosition position = LegendPosition.RIGHT_OF_CHART;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    /** 图例项横向间距（dp） */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    /** 图例项纵向间距（dp） */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
