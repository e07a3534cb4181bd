/*
 * Stand-in for the RxMvp library's (com.r.mvp.cn) model root type; written from the callers in
 * com.example.newmonitor.
 */
package com.r.mvp.cn.root;

/**
 * Marker for the models that ModelFactory hands out.
 */
public interface IMvpModel {
}
