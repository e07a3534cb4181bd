/*
 * Stand-in for the RxMvp library's (com.r.mvp.cn) view root type; written from the callers in
 * com.example.newmonitor.
 */
package com.r.mvp.cn.root;

/**
 * Marker for every view a presenter can be attached to.
 */
public interface IMvpView {
}
