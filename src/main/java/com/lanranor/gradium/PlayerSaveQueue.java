package com.lanranor.gradium;

import com.lanranor.gradium.mixin.PlayerListAccessor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_3324;

/**
 * Intercepts player data saves.
 *
 * How it works:
 *   - PlayerListMixin redirects PlayerList.saveAll() here instead of running
 *     immediately. Each connected player is enqueued, and the queue spreads
 *     the writes across ticks.
 *   - PlayerList.save(ServerPlayer) is exposed via a mixin @Invoker so the
 *     queue can call the actual write without recursing into the interceptor.
 *   - Each queued entry is one player. The queue deduplicates: if a player is
 *     already waiting, re-enqueueing is a no-op (their data will be written once).
 */
public class PlayerSaveQueue {

    // Set true while draining so PlayerListMixin passes through without re-intercepting.
    public static volatile boolean processing = false;

    /**
     * Holds the list and player given at enqueue time. Later enqueues for the same UUID don't
     * replace them while this entry waits.
     */
    public record Entry(class_3324 list, class_3222 player) {}

    private static final Deque<Entry> queue = new ArrayDeque<>();

    /**
     * Tracks which player UUIDs are already in the queue.
     * If saveAll() runs twice before the queue drains, the same player
     * is not enqueued a second time — writing them once is enough.
     */
    private static final Set<UUID> queued = new HashSet<>();

    // ── Enqueue ───────────────────────────────────────────────────────────────

    /**
     * Add a player save request. Returns true if it was actually enqueued,
     * false if the player was already waiting (deduplication).
     */
    public static synchronized boolean enqueue(class_3324 list, class_3222 player) {
        UUID uuid = player.method_5667();
        // Dedup is by UUID rather than by object, so the same player is dropped even if the call
        // passes a different player instance.
        if (!queued.add(uuid)) return false;
        queue.addLast(new Entry(list, player));
        return true;
    }

    // ── Adaptive tick processor ───────────────────────────────────────────────

    public static synchronized void tick(int n) {
        if (queue.isEmpty()) return;
        processing = true;
        try {
            int remaining = n;
            // Saves at most n players per call; n <= 0 saves nothing but still toggles processing.
            while (remaining > 0 && !queue.isEmpty()) {
                Entry entry = queue.pollFirst();
                // The UUID is released before the write, so a saveAll() arriving after this batch
                // queues the player again for a fresh write.
                queued.remove(entry.player().method_5667());
                savePlayer(entry);
                remaining--;
            }
        } finally {
            processing = false;
        }
    }

    public static synchronized void drainAll() {
        // Unlike tick(), there is no budget here: every waiting player is written before this
        // returns.
        processing = true;
        try {
            while (!queue.isEmpty()) {
                Entry entry = queue.pollFirst();
                queued.remove(entry.player().method_5667());
                savePlayer(entry);
            }
        } finally {
            processing = false;
            queue.clear();
            queued.clear();
        }
    }

    public static synchronized void clear() {
        queue.clear();
        queued.clear();
    }

    public static synchronized int size() { return queue.size(); }

    // ── Write ─────────────────────────────────────────────────────────────────

    private static void savePlayer(Entry entry) {
        // A failing player is logged and skipped, so the rest of the batch still gets written. The
        // entry is not requeued.
        try {
            // PlayerListAccessor exposes PlayerList.save() via @Invoker.
            // Calling it directly bypasses PlayerListMixin's saveAll() intercept
            // and writes one player's data synchronously.
            ((PlayerListAccessor) entry.list()).invokeSave(entry.player());
        } catch (Exception e) {
            System.err.println("[Gradium] PlayerSaveQueue: save failed for '"
                + entry.player().method_7334().getName() + "': " + e.getMessage());
        }
    }
}
