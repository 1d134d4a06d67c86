package com.dalvotix.client.setting.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One province of province.json (and of the cached copy list 43), as CityUtils reads it with
 * Gson: {"name": ..., "city": [{"name": ..., "area": [...]}]}.
 */
public class ChooseCityBean {

    private String name;

    @SerializedName("city")
    private List<CityBean> cityList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityBean> cityList) {
        this.cityList = cityList;
    }

    /**
     * The text the option picker shows for the province.
     */
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}
