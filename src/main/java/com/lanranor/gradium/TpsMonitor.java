package com.lanranor.gradium;

/**
 * Tracks server TPS using a rolling average of tick durations.
 *
 * Minecraft targets 20 TPS (50ms per tick). We keep a circular buffer of
 * the last WINDOW tick times and compute TPS from that average.
 *
 * getAdaptiveRate() linearly interpolates between minRate and maxRate
 * based on how fast the server is running:
 *   - 20 TPS (perfect) → maxRate items per tick
 *   - 0 TPS  (frozen)  → minRate items per tick
 */
public class TpsMonitor {

    private static final int WINDOW = 20;
    private static final long[] tickTimes = new long[WINDOW];
    private static int head = 0;
    private static int count = 0;
    private static long lastTickNanos = 0;

    /** Call once at the END of every server tick (ServerTickEvents.END_SERVER_TICK). */
    public static void recordTick() {
        long now = System.nanoTime();
        // The first call only sets the baseline, because a delta from 0 would be the whole
        // nanoTime value.
        if (lastTickNanos != 0) {
            // Measured end to end, so it includes the wait between ticks. A healthy server gives
            // about 50 ms, which is 20 TPS.
            long delta = now - lastTickNanos;
            tickTimes[head] = delta;
            head = (head + 1) % WINDOW;
            if (count < WINDOW) count++;
        }
        lastTickNanos = now;
    }

    /** Average TPS over the rolling window. Returns 20.0 if insufficient data. */
    public static double getTps() {
        if (count < 2) return 20.0;             // not enough samples yet — assume healthy
        long sum = 0;
        // Slots 0..count-1 are exactly the filled ones: the buffer fills from 0 until count
        // reaches WINDOW, after which every slot is live.
        for (int i = 0; i < count; i++) sum += tickTimes[i];
        double avgMs = (double) sum / count / 1_000_000.0;
        return Math.min(20.0, Math.max(0.0, 1000.0 / avgMs));
    }

    /**
     * Maps current TPS linearly to an item budget for this tick.
     *
     * @param minRate  budget at 0 TPS  (server barely alive — throttle hard)
     * @param maxRate  budget at 20 TPS (server healthy — burst through)
     */
    public static int getAdaptiveRate(int minRate, int maxRate) {
        double tps = getTps();
        double ratio = tps / 20.0;
        // For example, min 1 and max 5 at 10 TPS give 1 + 0.5 * 4 = 3 saves.
        int rate = (int) Math.round(minRate + ratio * (maxRate - minRate));
        return Math.max(minRate, Math.min(maxRate, rate));
    }
}
