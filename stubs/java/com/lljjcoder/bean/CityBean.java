// Stand-in for the city-picker library's CityBean (com.lljjcoder.bean): one city of the picker's
// area lists, its division code as id, and its districts.
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

public class CityBean {
    private String id;
    private String name;
    private List<DistrictBean> cityList = new ArrayList<DistrictBean>();

    public CityBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** 下属区县 */
    public List<DistrictBean> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
