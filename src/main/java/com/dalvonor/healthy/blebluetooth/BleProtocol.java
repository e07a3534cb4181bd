/*
 * Holds shared constants: three short UUID prefixes named for the service, notify and write
 * characteristics, temperature and auto-shutdown bounds as floats, and two hex command strings
 * named for Celsius and Fahrenheit units.
 */
package com.dalvonor.healthy.blebluetooth;

public class BleProtocol {

    public static final String ServiceUUID = "0000cf66";
    public static final String NotifyUUID = "0000cf65";
    public static final String WriteUUID = "0000cf64";

    public static final float MaxCentigradeTemperatureValue = 50.0f; // 最大值
    public static final float MinCentigradeTemperatureValue = -10.0f; // 最小值
    public static final float MaxAutoShutdownTemp = 50.0f;
    public static final float MinAutoShutdownTemp = 0.0f;

    public static final String SetCentigradeUnitOrder = "A204AA50";
    public static final String SetFahrenheitUnitOrder = "A204BB71";

}
