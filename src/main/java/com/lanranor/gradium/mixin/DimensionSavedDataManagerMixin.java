package com.lanranor.gradium.mixin;

import com.lanranor.gradium.SavedDataQueue;

import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_26;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into DimensionDataStorage.save() to hand the
 * cache flush over to SavedDataQueue.
 *
 * Every dirty SavedData entry in the cache is enqueued and
 * vanilla's save loop is cancelled.
 *
 * When processing=true (the queue itself calling save()),
 * we let vanilla run normally.
 *
 * NOTE: The inner map cache is just String→SavedData.
 * Dimension info is NOT within.
 */
@Mixin(class_26.class)
public abstract class DimensionSavedDataManagerMixin {

    @Inject(method = "save", at = @At("HEAD"), cancellable = true)
    private void gradium$interceptSave(CallbackInfo ci) {
        // The queue is calling save() — let vanilla run
        if (SavedDataQueue.processing) {
            // Returning without cancel lets vanilla's loop write; otherwise the queue's own save()
            // would just be enqueued again.
            return;
        }

        Map<String, class_18> cache = ((DimensionSavedDataManagerAccessor) this).getCache();
        if (cache == null || cache.isEmpty()) {
            // This path also skips cancel(), so vanilla's save still runs on an empty map.
            return; // nothing to save
        }

        class_26 self = (class_26) (Object) this;

        // Enqueue all dirty cached SavedData entries.
        for (Map.Entry<String, class_18> entry : cache.entrySet()) {
            class_18 data = entry.getValue();
            // Null values are skipped; only entries whose method_79() is true are enqueued, under
            // their cache key.
            if (data != null && data.method_79()) {
                SavedDataQueue.enqueue(self, entry.getKey(), data);
            }
        }

        // Cancel vanilla's synchronous save loop
        ci.cancel();
    }
}
