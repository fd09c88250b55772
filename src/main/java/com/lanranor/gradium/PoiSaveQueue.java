package com.lanranor.gradium;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_4153;

/**
 * Defers PoiManager (Points of Interest) ticks, which write dirty sections to disk.
 *
 * How it works:
 *   - PoiManagerMixin injects at the HEAD of tick() and cancels it, enqueuing
 *     the manager here instead.
 *   - We drain up to N PoiManagers per server tick, calling tick(BooleanSupplier)
 *     with the interceptor bypassed, so the writes are spread across ticks.
 *   - No custom serialization needed — PoiManager handles all the codec work.
 */
public class PoiSaveQueue {

    // Set true while draining so PoiManagerMixin passes through without re-intercepting.
    public static volatile boolean processing = false;

    /**
     * FIFO, so managers tick in the order they were first enqueued. Dedup through queued relies on
     * the manager's equals/hashCode.
     */
    private static final Deque<class_4153> queue   = new ArrayDeque<>();

    // Prevents double-enqueueing the same PoiManager if tick() fires before
    // the queue has processed it. Without this, the same managers would be
    // re-added on every server tick.
    private static final Set<class_4153>   queued  = new HashSet<>();

    // ── Enqueue ───────────────────────────────────────────────────────────────

    public static synchronized boolean enqueue(class_4153 manager) {
        if (!queued.add(manager)) return false;
        queue.addLast(manager);
        return true;
    }

    // ── Adaptive tick processor ───────────────────────────────────────────────

    /**
     * Processes up to n PoiManagers this server tick.
     * Each manager's tick is run with hasTimeLeft always true.
     */
    public static synchronized void tick(int n) {
        if (queue.isEmpty()) return;
        processing = true;
        try {
            int remaining = n;
            while (remaining > 0 && !queue.isEmpty()) {
                class_4153 manager = queue.pollFirst();
                // Released before the manager ticks, so a tick() call after this batch can enqueue
                // it again.
                queued.remove(manager);
                // A failing manager is logged and dropped. It still counts against the budget, and
                // the loop moves on.
                try {
                    manager.method_19290(() -> true); // hasTimeLeft = always true
                } catch (Exception e) {
                    System.err.println("[Gradium] PoiSaveQueue: tick failed: " + e.getMessage());
                }
                remaining--;
            }
        } finally {
            processing = false;
        }
    }

    /**
     * Drain every queued manager immediately. Called on shutdown / level unload.
     */
    public static synchronized void drainAll() {
        // No per-tick budget. processing stays set so PoiManagerMixin lets each manager's real
        // tick run instead of requeuing it.
        processing = true;
        try {
            while (!queue.isEmpty()) {
                class_4153 manager = queue.pollFirst();
                queued.remove(manager);
                try {
                    manager.method_19290(() -> true);
                } catch (Exception e) {
                    System.err.println("[Gradium] PoiSaveQueue: drainAll tick failed: " + e.getMessage());
                }
            }
        } finally {
            processing = false;
            // Cleared in finally so both collections end empty and in step even if something
            // escapes the per-manager catch.
            queue.clear();
            queued.clear();
        }
    }

    public static synchronized int size() { return queue.size(); }
}
