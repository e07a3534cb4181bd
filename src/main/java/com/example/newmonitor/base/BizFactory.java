/*
 * Hands out one shared instance per class, created reflectively through its no-argument
 * constructor and cached in a static map keyed by class name.
 */
package com.example.newmonitor.base;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class BizFactory {

    private static Map<String, Object> modelMap = new HashMap<>();

    public BizFactory() {
    }

    public static <T> T getBiz(@NonNull Class<T> clazz) {
        String className = clazz.getName();
        Object model = modelMap.get(className);
        if (model == null) {
            model = getModelReflex(className);
            modelMap.put(className, model);
        }
        return (T) model;
    }

    private static <T> T getModelReflex(@NonNull String className) {
        T model = null;
        try {
            Class modelClass = Class.forName(className);
            // If construction fails, the stack trace is printed and null is returned and cached; a
            // null entry is created again on the next call.
            model = (T) modelClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
