package com.lanranor.gradium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TpsMonitorTest {

    @Test
    void theBudgetFollowsTps() throws InterruptedException {
        // One slow sample is not enough to judge: still 20 TPS.
        TpsMonitor.recordTick();
        Thread.sleep(250);
        TpsMonitor.recordTick();
        assertEquals(20.0, TpsMonitor.getTps());

        for (int i = 0; i < 20; i++) TpsMonitor.recordTick();
        assertEquals(10, TpsMonitor.getAdaptiveRate(2, 10));

        // Ticks slower than 200 ms are under 5 TPS: at most min + a quarter of the span.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(201);
            TpsMonitor.recordTick();
        }
        int rate = TpsMonitor.getAdaptiveRate(2, 10);
        assertTrue(rate >= 2 && rate <= 4, "rate " + rate);
    }
}
