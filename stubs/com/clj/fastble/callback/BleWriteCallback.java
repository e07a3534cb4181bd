/*
 * Stand-in for FastBle's com.clj.fastble.callback.BleWriteCallback (FastBle is served by no registry): the end of
 * one characteristic write, on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /** The device acknowledged the write. Data goes in one packet, so current and total are 1; justWrite is it. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
