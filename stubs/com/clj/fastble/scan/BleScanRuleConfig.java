/*
 * Stand-in for FastBle's com.clj.fastble.scan.BleScanRuleConfig (FastBle is served by no registry): the scan rule
 * BleManager applies to every later scan and connection, with the builder members the app calls.
 */
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private final boolean autoConnect;
    private final long scanTimeOut;

    private BleScanRuleConfig(Builder builder) {
        autoConnect = builder.autoConnect;
        scanTimeOut = builder.scanTimeOut;
    }

    /** Passed to connectGatt: true lets the system connect whenever the device comes in range. */
    public boolean isAutoConnect() {
        return autoConnect;
    }

    /** A scan stops by itself after this many milliseconds (0 or less: only cancelScan stops it). */
    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private boolean autoConnect = false;
        private long scanTimeOut = 10000;

        public Builder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long scanTimeOut) {
            this.scanTimeOut = scanTimeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return new BleScanRuleConfig(this);
        }
    }
}
