/*
 * Keeps a first-in, first-out list of entity section managers waiting for autoSave, with a
 * companion set so each manager is waiting at most once. tick saves a bounded number from the
 * front, and drainAll saves everything left. Both clear a manager's membership before saving it
 * and log failures without stopping. Every mutator synchronizes on the class.
 */
package com.lanranor.gradium;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.entity.PersistentEntitySectionManager;

public class EntitySaveQueue {

    /**
     * True only while a tick or drainAll loop runs, and reset in finally. It is volatile so that
     * threads not holding the class lock still see it.
     */
    public static volatile boolean processing = false;

    private static final Deque<PersistentEntitySectionManager<?>> queue  = new ArrayDeque<>();
    /**
     * Mirrors queue so that enqueue can reject a manager that is already waiting. Both collections
     * must change together.
     */
    private static final Set<PersistentEntitySectionManager<?>> queued   = new HashSet<>();

    public static synchronized boolean enqueue(PersistentEntitySectionManager<?> manager) {
        // A duplicate returns false, so enqueueing one manager twice before a tick leaves a single
        // entry.
        if (!queued.add(manager)) return false;
        queue.addLast(manager);
        return true;
    }

    /**
     * budget counts managers, not work. With budget 3 and 5 managers queued, three are saved and
     * two wait for the next call.
     */
    public static synchronized void tick(int budget) {
        if (queue.isEmpty()) return;
        processing = true;
        int remaining = budget;
        try {
            while (remaining > 0 && !queue.isEmpty()) {
                PersistentEntitySectionManager<?> manager = queue.pollFirst();
                // The manager is unmarked before saving, so a failed save is not retried unless
                // the manager is enqueued again.
                queued.remove(manager);
                try {
                    manager.autoSave();
                } catch (Exception e) {
                    System.err.println("[Gradium] EntitySaveQueue: autoSave failed: " + e.getMessage());
                }
                // A failed save still uses up one unit of budget.
                remaining--;
            }
        } finally {
            processing = false;
        }
    }

    public static synchronized void drainAll() {
        processing = true;
        try {
            while (!queue.isEmpty()) {
                PersistentEntitySectionManager<?> manager = queue.pollFirst();
                queued.remove(manager);
                try {
                    manager.autoSave();
                } catch (Exception e) {
                    System.err.println("[Gradium] EntitySaveQueue: drainAll autoSave failed: " + e.getMessage());
                }
            }
        } finally {
            processing = false;
            // If an Error escapes the loop, any managers still waiting are discarded here instead
            // of being kept.
            queue.clear();
            queued.clear();
        }
    }

    public static synchronized int size() {
        return queue.size();
    }
}
