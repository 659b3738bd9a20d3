/*
 * Replacement for the city picker library (com.lljjcoder), written from the app's callers: the
 * picker's settings (texts, colours and sizes of the title bar, which levels the wheels show,
 * preselected names, cyclic wheels, whether Hong Kong/Macau/Taiwan are offered), made with a
 * Builder.
 */
package com.lljjcoder.citywheel;

public class CityConfig {

    /** 显示的级别：省 / 省市 / 省市区 */
    public enum WheelType {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    private final Builder b;

    private CityConfig(Builder builder) {
        // The config keeps the Builder itself rather than copying its values, so setter calls made
        // on that Builder after build() still change this config; the library's CityConfig copies
        // each value when it is built.
        b = builder;
    }

    public String getTitle() {
        return b.title;
    }

    public int getTitleTextSize() {
        return b.titleTextSize;
    }

    public String getTitleTextColor() {
        return b.titleTextColor;
    }

    public String getTitleBackgroundColor() {
        return b.titleBackgroundColor;
    }

    public String getConfirmTextColor() {
        return b.confirmTextColor;
    }

    public String getConfirmText() {
        return b.confirmText;
    }

    public int getConfirmTextSize() {
        return b.confirmTextSize;
    }

    public String getCancelTextColor() {
        return b.cancelTextColor;
    }

    public String getCancelText() {
        return b.cancelText;
    }

    public int getCancelTextSize() {
        return b.cancelTextSize;
    }

    public WheelType getWheelType() {
        return b.wheelType;
    }

    public boolean isShowBackground() {
        return b.showBackground;
    }

    public String getDefaultProvinceName() {
        return b.province;
    }

    public String getDefaultCityName() {
        return b.city;
    }

    public String getDefaultDistrict() {
        return b.district;
    }

    public boolean isProvinceCyclic() {
        return b.provinceCyclic;
    }

    public boolean isCityCyclic() {
        return b.cityCyclic;
    }

    public boolean isDistrictCyclic() {
        return b.districtCyclic;
    }

    public boolean isShowGAT() {
        return b.showGAT;
    }

    /**
     * Four of these values (visibleItemsCount, drawShadows, lineColor, lineHeigh) have no getter
     * on CityConfig, so nothing outside the Builder can read them back.
     */
    public static class Builder {
        private String title = "选择地区";
        private int titleTextSize = 18;
        private String titleTextColor = "#585858";
        private String titleBackgroundColor = "#E9E9E9";
        private String confirmTextColor = "#0000FF";
        private String confirmText = "确定";
        private int confirmTextSize = 16;
        private String cancelTextColor = "#000000";
        private String cancelText = "取消";
        private int cancelTextSize = 16;
        private WheelType wheelType = WheelType.PRO_CITY_DIS;
        private boolean showBackground = true;
        private int visibleItemsCount = 5;
        private String province = "";
        private String city = "";
        private String district = "";
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private boolean drawShadows = true;
        private String lineColor = "#C7C7C7";
        private int lineHeigh = 3;
        private boolean showGAT = false;

        public Builder() {
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        public Builder titleTextColor(String color) {
            titleTextColor = color;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            titleBackgroundColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            confirmTextColor = color;
            return this;
        }

        public Builder confirmText(String text) {
            confirmText = text;
            return this;
        }

        public Builder confirmTextSize(int size) {
            confirmTextSize = size;
            return this;
        }

        public Builder cancelTextColor(String color) {
            cancelTextColor = color;
            return this;
        }

        public Builder cancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder cancelTextSize(int size) {
            cancelTextSize = size;
            return this;
        }

        public Builder setCityWheelType(WheelType type) {
            wheelType = type;
            return this;
        }

        public Builder showBackground(boolean show) {
            showBackground = show;
            return this;
        }

        /** 滚轮可见的行数（系统滚轮固定显示三行，此值只保存） */
        public Builder visibleItemsCount(int count) {
            visibleItemsCount = count;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            districtCyclic = cyclic;
            return this;
        }

        /** 滚轮上下的阴影（系统滚轮自带渐隐，此值只保存） */
        public Builder drawShadows(boolean draw) {
            drawShadows = draw;
            return this;
        }

        /** 滚轮选中线的颜色（系统滚轮自绘分隔线，此值只保存） */
        public Builder setLineColor(String color) {
            lineColor = color;
            return this;
        }

        /** 滚轮选中线的粗细（同上，只保存） */
        public Builder setLineHeigh(int height) {
            lineHeigh = height;
            return this;
        }

        public Builder setShowGAT(boolean show) {
            showGAT = show;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
