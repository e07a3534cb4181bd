/*
 * Stand-in for FastBle's com.clj.fastble.exception.BleException (FastBle is served by no registry): why a
 * connection or an operation failed, as a code and a text.
 */
package com.clj.fastble.exception;

public class BleException {
    /** No answer within the operate timeout. */
    public static final int ERROR_CODE_TIMEOUT = 100;
    /** The Bluetooth stack answered with a GATT error status. */
    public static final int ERROR_CODE_GATT = 101;
    /** Anything else: Bluetooth off, not connected, characteristic missing, request refused. */
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
