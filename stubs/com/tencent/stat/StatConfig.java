/*
 * Stand-in for Tencent MTA statistics' com.tencent.stat.StatConfig (not rebuilt here): no statistics are sent.
 */
package com.tencent.stat;

public final class StatConfig {

    private StatConfig() {
    }

    public static void setDebugEnable(boolean debugEnable) {
    }
}
