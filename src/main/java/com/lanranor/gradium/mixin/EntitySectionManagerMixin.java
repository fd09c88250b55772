package com.lanranor.gradium.mixin;

import com.lanranor.gradium.EntitySaveQueue;

import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts PersistentEntitySectionManager.autoSave() to route entity
 * writes through the async save queue.
 *
 * Only the periodic autoSave() path is intercepted; other entity
 * manager methods are left untouched.
 */
@Mixin(PersistentEntitySectionManager.class)
public abstract class EntitySectionManagerMixin {

    /**
     * Intercept the autoSave() method. Instead of letting the entity manager
     * write its dirty data synchronously, we hand the manager to the queue
     * for background processing.
     */
    @Inject(method = "autoSave", at = @At("HEAD"), cancellable = true)
    private void gradium$interceptAutoSave(CallbackInfo ci) {
        // Don't interfere during queue processing
        if (EntitySaveQueue.processing) {
            // Returning lets the queue's own autoSave() call do the real write. Without it, the
            // queue would just enqueue the manager again. There is no shutdown check here, so
            // autoSave() is enqueued even during shutdown.
            return;
        }

        // Cast 'this' to PersistentEntitySectionManager for the queue
        PersistentEntitySectionManager<?> self = (PersistentEntitySectionManager<?>) (Object) this;

        // Enqueue this manager's pending entity writes for async processing
        EntitySaveQueue.enqueue(self);

        // Skip vanilla's synchronous autoSave() -- the queue handles it
        ci.cancel();
    }
}
