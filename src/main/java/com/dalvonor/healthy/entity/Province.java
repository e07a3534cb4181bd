/*
 * Holds one province read from the bundled province list: its name and its cities, each a City
 * with only a name.
 */
package com.dalvonor.healthy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A province of assets/province.json: {"name": "...", "cityList": [{"name": "..."}, ...]}.
 */
public class Province implements Serializable {

    private String name;
    private List<City> cityList;

    public String getName() {
        return name;
    }

    public List<City> getCityList() {
        return cityList;
    }
}
