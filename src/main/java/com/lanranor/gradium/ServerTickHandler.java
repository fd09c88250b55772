/*
 * Drives three save queues from NeoForge server events. After each server tick it records the
 * tick, derives one rate from the configured minimum and maximum saves per tick, and hands that
 * same rate to the POI, saved-data and player queues in that order. When the server stops, or any
 * server-side level unloads, each queue is drained completely.
 */
package com.lanranor.gradium;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = Gradium.MOD_ID)
public class ServerTickHandler {

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        TpsMonitor.recordTick();
        int rate = TpsMonitor.getAdaptiveRate(
                GradiumConfig.minSavesPerTick(),
                GradiumConfig.maxSavesPerTick()
        );
        PoiSaveQueue.tick(rate);
        SavedDataQueue.tick(rate);
        PlayerSaveQueue.tick(rate);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PoiSaveQueue.drainAll();
        SavedDataQueue.drainAll();
        PlayerSaveQueue.drainAll();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Client-side level unloads are ignored, but unloading any one server level drains all
        // three queues, not only its own entries.
        if (!(event.getLevel() instanceof ServerLevel)) return;
        PoiSaveQueue.drainAll();
        SavedDataQueue.drainAll();
        PlayerSaveQueue.drainAll();
    }
}
