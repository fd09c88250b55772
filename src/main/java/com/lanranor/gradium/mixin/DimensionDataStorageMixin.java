package com.lanranor.gradium.mixin;

import com.lanranor.gradium.Gradium;
import com.lanranor.gradium.SavedDataQueue;

import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_26;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts DimensionDataStorage.save() — the bulk SavedData flush that
 * writes every cached entry to disk at once.
 *
 * Cancels the vanilla full-flush and enqueues each dirty SavedData entry
 * individually into SavedDataQueue, which drains them at up to
 * maxSavesPerTick per server tick.
 */
@Mixin(class_26.class)
public abstract class DimensionDataStorageMixin {

    @Inject(method = "save", at = @At("HEAD"), cancellable = true)
    private void gradium$interceptSave(CallbackInfo ci) {
        if (SavedDataQueue.processing) return;
        if (Gradium.isShuttingDown()) return; // writes go to disk immediately

        Map<String, class_18> cache = ((DimensionDataStorageAccessor) this).getCache();
        // Returns without cancelling, so vanilla save() still runs on a null or empty cache.
        if (cache == null || cache.isEmpty()) return;

        // Mixin classes must go through Object to be cast to their target type.
        class_26 self = (class_26) (Object) this;
        for (Map.Entry<String, class_18> entry : cache.entrySet()) {
            class_18 data = entry.getValue();
            // Only entries that are dirty now are queued. saveEntry checks the flag again when it
            // writes.
            if (data != null && data.method_79()) {
                SavedDataQueue.enqueue(self, entry.getKey(), data);
            }
        }

        // Cancelled even if nothing was dirty, so the vanilla full flush never runs while queuing
        // is active.
        ci.cancel();
    }
}
