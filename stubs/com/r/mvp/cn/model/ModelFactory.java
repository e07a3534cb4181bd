/*
 * Stand-in for the RxMvp library's (com.r.mvp.cn) model factory; written from the callers in
 * com.example.newmonitor.
 */
package com.r.mvp.cn.model;

import com.r.mvp.cn.root.IMvpModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared instance of each model class, made with its no-arg constructor on first use.
 */
public class ModelFactory {

    private static final Map<Class<?>, IMvpModel> models = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T extends IMvpModel> T getModel(Class<T> clazz) {
        IMvpModel model = models.get(clazz);
        if (model == null) {
            try {
                model = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create model " + clazz.getName(), e);
            }
            models.put(clazz, model);
        }
        return (T) model;
    }
}
