package com.lanranor.gradium.mixin;

import com.lanranor.gradium.Gradium;
import com.lanranor.gradium.PlayerSaveQueue;

import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts PlayerList.saveAll() and redirects each individual player save
 * into PlayerSaveQueue instead of doing them all at once.
 *
 * The whole method is cancelled and every connected player is enqueued,
 * unless the queue is currently processing or the server is shutting down,
 * in which case saveAll() runs as normal.
 *
 * The @Shadow on the players list lets us iterate the connected players.
 */
@Mixin(class_3324.class)
public abstract class PlayerListMixin {

    // The live list of connected players, used to enumerate saves.
    @Shadow private List<class_3222> field_14351;

    @Inject(method = "saveAll", at = @At("HEAD"), cancellable = true)
    private void gradium$interceptSaveAll(CallbackInfo ci) {
        if (PlayerSaveQueue.processing) return;
        if (Gradium.isShuttingDown()) return; // writes go to disk immediately

        class_3324 self = (class_3324) (Object) this;
        // Every connected player is queued, changed or not. Players already waiting keep their
        // place.
        for (class_3222 player : field_14351) {
            PlayerSaveQueue.enqueue(self, player);
        }

        // Cancelled even with no players online, so the vanilla saveAll() body never runs while
        // queuing is active.
        ci.cancel();
    }
}
