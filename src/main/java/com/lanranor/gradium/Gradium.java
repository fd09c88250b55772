package com.lanranor.gradium;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.server.MinecraftServer;

public class Gradium implements ModInitializer {

    public static final String MOD_ID = "gradium";


    // ── The server currently running, or null outside a world. ──────────────
    //
    // Used as a "are we really shutting down?" signal. While the server is
    // running normally this is non-null and method_3806() is true, so the
    // mixins defer saves to the queues. Once the server stops running, or
    // currentServer is nulled, the mixins let any save call write through
    // directly.
    private static volatile MinecraftServer currentServer = null;

    /**
     * True when a terminal save (shutdown or world unload) is in progress.
     *
     * Deliberately conservative: it returns true not only once the server is
     * no longer running, but also when no server is captured at all, in which
     * case saves bypass the queues rather than being enqueued.
     */
    public static boolean isShuttingDown() {
        MinecraftServer s = currentServer;
        // Read once into a local so a concurrent SERVER_STOPPED nulling the field can't land
        // between the null check and the call.
        return s == null || !s.method_3806();
    }

    @Override
    public void onInitialize() {
        GradiumConfig.load();

        // ── Track the current server for isShuttingDown() ────────────────────
        ServerLifecycleEvents.SERVER_STARTING.register(server -> currentServer = server);
        // From here on isShuttingDown() is true, so any later save call writes straight through
        // instead of being queued.
        ServerLifecycleEvents.SERVER_STOPPED.register(server  -> currentServer = null);

        // ── Server tick: adaptive save queue processing ───────────────────────
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Recorded before the rate is computed, so this tick's own duration already counts
            // toward the budget it gets.
            TpsMonitor.recordTick();

            // Each queue gets the same budget, so one tick can perform up to four times rate
            // writes.
            int rate = TpsMonitor.getAdaptiveRate(
                GradiumConfig.minSavesPerTick(),
                GradiumConfig.maxSavesPerTick()
            );

            PoiSaveQueue.tick(rate);           // points of interest
            SavedDataQueue.tick(rate);          // saved data
            PlayerSaveQueue.tick(rate);         // player data
            EntitySaveQueue.tick(rate);         // entities
        });

        // ── Drain everything before the server (and world) shuts down ─────────
        //
        // SERVER_STOPPING fires at the start of server shutdown. Draining here
        // writes out everything still queued. Harmless with multiple worlds,
        // since the queues are simply empty by the time each subsequent UNLOAD
        // fires.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> drainAll());

        // ── Drain everything when each world unloads ──────────────────────────
        //
        // Backstop, in case a save enqueues between SERVER_STOPPING and the world
        // actually unloading.
        ServerWorldEvents.UNLOAD.register((server, world) -> drainAll());
    }

    private static void drainAll() {
        PoiSaveQueue.drainAll();
        SavedDataQueue.drainAll();
        PlayerSaveQueue.drainAll();
        EntitySaveQueue.drainAll();
    }
}
