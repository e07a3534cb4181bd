/*
 * Stand-in for the RxMvp library's (com.r.mvp.cn) presenter base; written from the callers in
 * com.example.newmonitor.
 */
package com.r.mvp.cn;

import com.r.mvp.cn.root.IMvpPresenter;
import com.r.mvp.cn.root.IMvpView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the attached view behind a proxy: getView() returns the proxy, which passes each call to
 * the view while it is attached and does nothing (returning null) once it is detached, so a reply
 * that arrives after the screen is gone is dropped.
 */
public abstract class MvpPresenter<V extends IMvpView> implements IMvpPresenter<V> {

    private V view;
    private V proxyView;

    @Override
    @SuppressWarnings("unchecked")
    public void attachView(V view) {
        this.view = view;
        proxyView = (V) Proxy.newProxyInstance(view.getClass().getClassLoader(),
                viewInterfaces(view.getClass()), new ViewHandler());
    }

    @Override
    public void detachView() {
        view = null;
    }

    public V getView() {
        return proxyView;
    }

    // Every view interface the class or its superclasses implement.
    private static Class<?>[] viewInterfaces(Class<?> type) {
        Set<Class<?>> found = new LinkedHashSet<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            addViewInterfaces(c.getInterfaces(), found);
        }
        return found.toArray(new Class<?>[0]);
    }

    private static void addViewInterfaces(Class<?>[] interfaces, Set<Class<?>> found) {
        for (Class<?> i : interfaces) {
            if (IMvpView.class.isAssignableFrom(i)) {
                found.add(i);
            }
            addViewInterfaces(i.getInterfaces(), found);
        }
    }

    private class ViewHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            V target = view;
            if (target == null) {
                return null;
            }
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
