/*
 * Passes each candidate point the decoder reports on to the viewfinder, which stores it and
 * schedules a redraw.
 */
package com.dalvonor.healthy.qrcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 把解码器找到的可能的结果点交给取景框显示。
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {
    private final ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        // This can run on the decoding thread, so the view method takes a lock and posts the
        // redraw itself.
        viewfinderView.addPossibleResultPoint(point);
    }
}
