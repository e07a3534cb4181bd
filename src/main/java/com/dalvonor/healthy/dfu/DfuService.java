/*
 * Hooks the app into the Nordic DFU library's upload service, supplying the activity its progress
 * notification opens.
 */
package com.dalvonor.healthy.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * 固件升级服务，升级过程由 Nordic DFU 库完成；点击升级通知时打开 NotificationActivity。
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
