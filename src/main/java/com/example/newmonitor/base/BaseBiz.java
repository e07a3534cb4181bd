package com.example.newmonitor.base;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the request classes (made by BizFactory with the no-arg constructor).
 */
public class BaseBiz {

    public BaseBiz() {
    }

    /**
     * Fields sent with every request besides its own; the server needs none, so it is empty.
     */
    protected Map<String, Object> getBaseRequest() {
        return new TreeMap<>();
    }
}
