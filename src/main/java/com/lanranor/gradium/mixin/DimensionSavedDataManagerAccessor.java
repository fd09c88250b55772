/*
 * Exposes two private fields of class_26, the String-keyed map of class_18 entries and the data
 * folder, for mixins that cast to this interface.
 */
package com.lanranor.gradium.mixin;

import java.io.File;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_26;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor to read private fields from DimensionDataStorage.
 */
@Mixin(class_26.class)
public interface DimensionSavedDataManagerAccessor {

    /**
     * DimensionSavedDataManagerMixin reads this map to enqueue entries whose method_79() is true.
     */
    @Accessor("cache")
    Map<String, class_18> getCache();

    @Accessor("dataFolder")
    File getDataFolder();
}
