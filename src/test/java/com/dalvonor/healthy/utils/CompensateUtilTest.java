package com.dalvonor.healthy.utils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/** Issue 6, warm-up compensation: readings from 32.0 to 33.4 are raised by less each minute after the first. */
public class CompensateUtilTest {
    /** As if the first reading in range had come this many minutes ago. */
    private static void startedAgo(CompensateUtil c, double minutes) {
        ReflectionHelpers.setField(c, "firstTime", System.currentTimeMillis() - (long) (minutes * 60000));
    }

    @Test
    public void warmUpAddsLessEachMinuteAndStopsWhenTheTableIsUsedUp() {
        CompensateUtil c = new CompensateUtil();
        c.setFirstTime(-1); // measuring starts
        assertEquals(36.0, c.getTemperature(36.0), 0); // nothing before a reading in range
        assertEquals(33.4, c.getTemperature(32.0), 1e-9); // 25 + 1 minutes of table: +1.4 in the first
        startedAgo(c, 1.5); // minute 2: +1.4
        assertEquals(33.4, c.getTemperature(32.0), 1e-9);
        startedAgo(c, 10); // minute 10: +0.9
        assertEquals(33.9, c.getTemperature(33.0), 1e-9);
        startedAgo(c, 26); // table used up: no more compensation, for good
        assertEquals(32.0, c.getTemperature(32.0), 0);
        assertEquals(32.1, c.getTemperature(32.1), 0);

        c.setFirstTime(-1); // a new measurement starts late in range: 33.3 has 2 + 1 minutes
        assertEquals(33.4, c.getTemperature(33.3), 1e-9);
        c.setFirstTime(-2); // stopped
        assertEquals(32.5, c.getTemperature(32.5), 0);

        c.setFirstTime(-1); // a first reading with two decimals starts from the nearest table entry, 32.1
        assertEquals(33.54, c.getTemperature(32.14), 1e-9);
    }
}
