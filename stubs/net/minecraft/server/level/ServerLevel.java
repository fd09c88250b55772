package net.minecraft.server.level;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.class_18;
import net.minecraft.class_26;
import net.minecraft.class_4153;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

/** Stand-in for Minecraft's server level (not the real game): its POI manager, entities and saved data. */
public class ServerLevel {

    public final class_4153 poiManager;
    public final PersistentEntitySectionManager<Object> entityManager;
    public final class_26 dataStorage;
    private final Map<String, class_18> savedData = new LinkedHashMap<>();

    public ServerLevel(File worldDir, List<String> dataIds) {
        poiManager = new class_4153(new File(worldDir, "poi/overworld.dat"));
        entityManager = new PersistentEntitySectionManager<>(new File(worldDir, "entities/overworld.dat"));
        for (String id : dataIds) savedData.put(id, new class_18());
        dataStorage = new class_26(new File(worldDir, "data"), savedData);
    }

    /** The level's part of a tick: game activity marks its state dirty, then the chunk map ticks the POI manager. */
    public void tick(BooleanSupplier hasTimeLeft) {
        savedData.values().forEach(data -> data.dirty = true);
        poiManager.dirty = true;
        entityManager.dirty = true;
        poiManager.method_19290(hasTimeLeft);
    }
}
