package com.dalvonor.healthy.entity;

import java.io.Serializable;

/**
 * A city of assets/province.json, key "name".
 */
public class City implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
