package com.lanranor.gradium;

import com.lanranor.gradium.mixin.DimensionDataStorageAccessor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_26;

/**
 * Defers DimensionDataStorage.save() — the bulk flush that writes every
 * cached SavedData entry to disk in one go.
 *
 * How it works:
 *   - DimensionDataStorageMixin intercepts DimensionDataStorage.save(),
 *     iterates the storage's internal cache and enqueues each dirty SavedData
 *     entry here as a separate queue Entry, then cancels the original.
 *   - tick() drains up to N entries per server tick, writing each one to its
 *     data file, spread over multiple ticks instead of bursting all at once.
 *
 * Deduplication:
 *   Keyed by (DimensionDataStorage instance, data ID). If the same DataStorage
 *   calls save() again before its entries drain, the already-queued entries are
 *   not duplicated — the data instances (same objects, updated in place)
 *   will be written when their slot comes up.
 */
public class SavedDataQueue {

    // Set true while draining so DimensionDataStorageMixin passes through.
    public static volatile boolean processing = false;

    // ── Entry ─────────────────────────────────────────────────────────────────

    public record Entry(class_26 storage, String id, class_18 data) {}

    /**
     * Entries hold references to the live data objects, so each write uses the state at write
     * time, not at enqueue time.
     */
    private static final Deque<Entry> queue  = new ArrayDeque<>();

    /**
     * Dedup key = "<storage identityHashCode>:<id>".
     * This ensures a second save() call for the same storage+id is skipped
     * if the first one hasn't been written yet.
     */
    private static final Set<String>  queued = new HashSet<>();

    // ── Key helper ────────────────────────────────────────────────────────────

    private static String dedupKey(class_26 storage, String id) {
        // Uses identity hash, not equals, so storages are told apart by instance. For example,
        // hash 12345 and id "foo" give "12345:foo".
        return System.identityHashCode(storage) + ":" + id;
    }

    // ── Enqueue ───────────────────────────────────────────────────────────────

    /**
     * Enqueue a single dirty SavedData entry for deferred writing.
     * Returns true if enqueued.
     * Returns false if an identical (storage, id) pair is already waiting.
     */
    public static synchronized boolean enqueue(class_26 storage, String id, class_18 data) {
        String key = dedupKey(storage, id);
        // A repeat save() for the same storage and id is dropped while the first is waiting. The
        // first Entry's data object is the one written.
        if (!queued.add(key)) return false;
        queue.addLast(new Entry(storage, id, data));
        return true;
    }

    // ── Adaptive tick processor ───────────────────────────────────────────────

    public static synchronized void tick(int n) {
        if (queue.isEmpty()) return;
        processing = true;
        try {
            int remaining = n;
            while (remaining > 0 && !queue.isEmpty()) {
                Entry entry = queue.pollFirst();
                // Key released before the write so a later save() can queue this id again.
                queued.remove(dedupKey(entry.storage(), entry.id()));
                saveEntry(entry);
                remaining--;
            }
        } finally {
            processing = false;
        }
    }

    public static synchronized void drainAll() {
        // No budget: every entry is written before returning. processing stays set throughout, so
        // fallback saves are not intercepted.
        processing = true;
        try {
            while (!queue.isEmpty()) {
                Entry entry = queue.pollFirst();
                queued.remove(dedupKey(entry.storage(), entry.id()));
                saveEntry(entry);
            }
        } finally {
            processing = false;
            // Emptied in finally so a throwable escaping saveEntry leaves no stale keys blocking
            // later enqueues.
            queue.clear();
            queued.clear();
        }
    }

    /** Clears all pending entries without writing them. */
    public static synchronized void clear() {
        // Dropped entries keep their data objects' dirty flags, since this does not touch the
        // data.
        queue.clear();
        queued.clear();
    }

    public static synchronized int size() { return queue.size(); }

    // ── Write ─────────────────────────────────────────────────────────────────

    /**
     * Writes one SavedData entry to disk.
     *
     *   1. Skip if not dirty (already saved by another path).
     *   2. Resolve the file path via DimensionDataStorageAccessor.
     *   3. Save the data to that file with the storage's registries.
     *
     * On any error we log and fall back to a full vanilla save of the storage.
     */
    private static void saveEntry(Entry entry) {
        if (!entry.data().method_79()) return;

        DimensionDataStorageAccessor acc = (DimensionDataStorageAccessor) entry.storage();

        // Writes only this id's file. Other dirty entries of the same storage wait for their own
        // turn in the queue.
        try {
            entry.data().method_17919(
                acc.invokeGetDataFile(entry.id()),
                acc.getRegistries()
            );
        } catch (Exception e) {
            System.err.println("[Gradium] SavedDataQueue: save failed for '"
                + entry.id() + "', falling back to a full vanilla save: " + e.getMessage());
            // Fall back to the vanilla save path; processing is set, so it isn't intercepted.
            entry.storage().method_125();
        }
    }
}
