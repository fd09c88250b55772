package com.lanranor.gradium.mixin;

import java.io.File;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_26;
import net.minecraft.class_7225;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the private internals of a world's DimensionDataStorage that both
 * the save interceptor (DimensionDataStorageMixin) and SavedDataQueue need at
 * flush time:
 *
 *   cache      — the live Map of id → SavedData objects
 *   registries — the registry-lookup provider used when saving
 *   getDataFile(id) — resolves a data ID to its file on disk
 */
@Mixin(class_26.class)
public interface DimensionDataStorageAccessor {

    /** The in-memory cache of all loaded SavedData entries (id → data). */
    @Accessor("cache")
    Map<String, class_18> getCache();

    /** Registry-lookup provider passed to SavedData.save() during encoding. */
    @Accessor("registries")
    class_7225.class_7874 getRegistries();

    /** Resolves a data ID to the File it should be written to. */
    @Invoker("getDataFile")
    File invokeGetDataFile(String id);
}
