// Stand-in for the city-picker library's CityConfig (com.lljjcoder.citywheel) and its Builder: the
// picker's title, buttons, list depth (WheelType), default choice and item layout, as the code
// sets them.
package com.lljjcoder.citywheel;

import android.content.Context;

public class CityConfig {

    /** 选择到哪一级: 省 / 省市 / 省市区 */
    public enum WheelType {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    public String title = "";
    public int titleTextSize = 18;
    public String titleTextColor = "#585858";
    public String titleBackgroundColor = "#E9E9E9";
    public String confirmText = "确定";
    public int confirmTextSize = 16;
    public String confirmTextColor = "#585858";
    public String cancelText = "取消";
    public int cancelTextSize = 16;
    public String cancelTextColor = "#585858";
    public WheelType wheelType = WheelType.PRO_CITY_DIS;
    public boolean showBackground = true;
    public int visibleItemsCount = 5;
    public String defaultProvinceName = "";
    public String defaultCityName = "";
    public String defaultDistrict = "";
    /** 自定义条目布局和其中显示名称的 TextView id, 为 0 时用系统的单行布局 */
    public int customItemLayout;
    public int customItemTextViewId;

    public static class Builder {
        private CityConfig config = new CityConfig();

        public Builder(Context context) {
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder titleTextSize(int size) {
            config.titleTextSize = size;
            return this;
        }

        public Builder titleTextColor(String color) {
            config.titleTextColor = color;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            config.titleBackgroundColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            config.confirmTextColor = color;
            return this;
        }

        public Builder confirmText(String text) {
            config.confirmText = text;
            return this;
        }

        public Builder confirmTextSize(int size) {
            config.confirmTextSize = size;
            return this;
        }

        public Builder cancelTextColor(String color) {
            config.cancelTextColor = color;
            return this;
        }

        public Builder cancelText(String text) {
            config.cancelText = text;
            return this;
        }

        public Builder cancelTextSize(int size) {
            config.cancelTextSize = size;
            return this;
        }

        public Builder setCityWheelType(WheelType type) {
            config.wheelType = type;
            return this;
        }

        public Builder showBackground(boolean show) {
            config.showBackground = show;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            config.visibleItemsCount = count;
            return this;
        }

        public Builder province(String name) {
            config.defaultProvinceName = name;
            return this;
        }

        public Builder city(String name) {
            config.defaultCityName = name;
            return this;
        }

        public Builder district(String name) {
            config.defaultDistrict = name;
            return this;
        }

        /** 滚轮首尾相接; 这里的列表不循环, 设置不起作用 */
        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        /**
         * As with provinceCyclic, this stub ignores the flag, and so does districtCyclic below; in
         * the library, these setters choose whether the city and district wheels wrap around.
         */
        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder setCustomItemLayout(int layoutId) {
            config.customItemLayout = layoutId;
            return this;
        }

        public Builder setCustomItemTextViewId(int textViewId) {
            config.customItemTextViewId = textViewId;
            return this;
        }

        public CityConfig build() {
            return config;
        }
    }
}
