package com.lanranor.gradium.mixin;

import java.io.File;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor to read private fields from DimensionDataStorage.
 */
@Mixin(DimensionDataStorage.class)
public interface DimensionSavedDataManagerAccessor {

    /**
     * Returns the live cache map itself, which the save mixin walks to find entries.
     */
    @Accessor("cache")
    Map<String, SavedData> getCache();

    @Accessor("dataFolder")
    File getDataFolder();
}
