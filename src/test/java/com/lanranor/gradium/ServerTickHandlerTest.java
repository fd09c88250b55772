/*
 * Registers ServerTickHandler's static listeners on a fresh event bus and queues one dirty POI
 * manager whose file is in a temp folder. An Unload event carrying a plain Object must leave the
 * queue alone, while ServerStoppingEvent must empty it and write the file.
 */
package com.lanranor.gradium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_4153;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerTickHandlerTest {

    @TempDir
    Path dir;

    @Test
    void stoppingDrainsTheQueuesAndTheUnloadOfANonServerLevelDoesNot() {
        IEventBus bus = BusBuilder.builder().build();
        bus.register(ServerTickHandler.class);
        class_4153 poi = new class_4153(dir.resolve("poi.dat").toFile());
        poi.dirty = true;
        PoiSaveQueue.enqueue(poi);

        bus.post(new LevelEvent.Unload(new Object()));
        assertEquals(1, PoiSaveQueue.size());

        // The file appears only through the manager's own write, so its presence shows the drain
        // ticked the manager rather than just dropping it.
        bus.post(new ServerStoppingEvent());
        assertEquals(0, PoiSaveQueue.size());
        assertTrue(Files.exists(dir.resolve("poi.dat")));
    }
}
