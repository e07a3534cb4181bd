/*
 * Adds a time-decaying correction to temperature readings. The first reading between 32.0 and 33.4
 * fixes a start time and a budget of minutes from timeMap, and later readings get an offset from
 * temperatureMap keyed by the minutes left. firstTime holds the state: -1 before a start, -2 once
 * the budget runs out, otherwise the start time in milliseconds; setFirstTime resets or ends it.
 */
package com.dalvonor.healthy.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 温度补偿工具类
 */
public class CompensateUtil {
    /**
     * 第一次缓存数据的时间
     * -1 还未缓存
     * -2 不再继续补偿了
     */
    private long firstTime = -1;
    /**
     * Both tables are static, so all instances share them, and each constructor call puts the same
     * entries again.
     */
    private static Map<Double, Integer> timeMap = new HashMap<>();
    private static Map<Integer, Double> temperatureMap = new HashMap<>();
    /**
     * Budget in minutes, the timeMap value plus one, set only when a session starts.
     */
    private int compensateMinutes;

    public CompensateUtil() {
        timeMap.put(32.0, 25);
        timeMap.put(32.1, 24);
        timeMap.put(32.2, 21);
        timeMap.put(32.3, 20);
        timeMap.put(32.4, 19);
        timeMap.put(32.5, 16);
        timeMap.put(32.6, 14);
        timeMap.put(32.7, 12);
        timeMap.put(32.8, 11);
        timeMap.put(32.9, 9);
        timeMap.put(33.0, 7);
        timeMap.put(33.1, 6);
        timeMap.put(33.2, 4);
        timeMap.put(33.3, 2);
        timeMap.put(33.4, 1);

        temperatureMap.put(25, 1.4);
        temperatureMap.put(24, 1.4);
        temperatureMap.put(23, 1.3);
        temperatureMap.put(22, 1.2);
        temperatureMap.put(21, 1.2);
        temperatureMap.put(20, 1.1);
        temperatureMap.put(19, 1.0);
        temperatureMap.put(18, 1.0);
        temperatureMap.put(17, 0.9);
        temperatureMap.put(16, 0.9);
        temperatureMap.put(15, 0.8);
        temperatureMap.put(14, 0.8);
        temperatureMap.put(13, 0.7);
        temperatureMap.put(12, 0.7);
        temperatureMap.put(11, 0.6);
        temperatureMap.put(10, 0.5);
        temperatureMap.put(9, 0.5);
        temperatureMap.put(8, 0.4);
        temperatureMap.put(7, 0.4);
        temperatureMap.put(6, 0.3);
        temperatureMap.put(5, 0.2);
        temperatureMap.put(4, 0.2);
        temperatureMap.put(3, 0.1);
        temperatureMap.put(2, 0.1);
        temperatureMap.put(1, 0.0);
    }

    public double getTemperature(double temperature) {
        // Outside the window a reading passes through unchanged unless a session is already
        // running; a running session keeps correcting any reading until its minutes are used up.
        if (temperature < 32 || temperature > 33.4) {
            if (firstTime == -1 || firstTime == -2)
                return temperature;
        } else if (firstTime == -1) {
            // 第一次更新合理数据的时间,这里以系统时间为准
            firstTime = System.currentTimeMillis();
            // The reading is rounded to one decimal, so it meets one of the fifteen one-decimal
            // keys. For 32.0, compensateMinutes = 25 + 1 = 26.
            compensateMinutes = timeMap.get(Math.round(temperature * 10) / 10.0) + 1;
        } else if (firstTime == -2) {
            return temperature;
        }

        // Elapsed whole minutes, rounded up: 30 s gives 1, 60 s gives 1, 61 s gives 2.
        int count = (int) ((((System.currentTimeMillis() - firstTime) / 1000 + 59) / 60));
        // At zero elapsed seconds the key would be compensateMinutes itself, up to 26, which
        // temperatureMap lacks; raising count to 1 keeps the key within 1 to 25.
        if (count == 0) count += 1;
        // This negates count, so compensateMinutes + count is compensateMinutes minus the elapsed
        // minutes. For 32.0 at 90 s, the key is 24, giving 32.0 + 1.4 = 33.4.
        count -= (count + count);

        // 没时间给你补偿了
        if (compensateMinutes + count <= 0) {
            // Once the minutes use up compensateMinutes, compensation stops for good on this
            // instance until setFirstTime resets it.
            firstTime = -2;
            return temperature;
        }
        // Both numbers go through their decimal strings, so the sum is taken on the printed
        // one-decimal values rather than on their binary forms.
        BigDecimal b1 = new BigDecimal(String.valueOf(temperature));
        BigDecimal b2 = new BigDecimal(String.valueOf(temperatureMap.get(compensateMinutes + count)));
        return b1.add(b2).doubleValue();
    }

    /**
     * Passing -1 makes the next in-range reading start a new session; passing -2 stops
     * compensation.
     */
    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }
}
