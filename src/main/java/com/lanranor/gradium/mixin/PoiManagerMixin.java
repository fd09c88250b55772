package com.lanranor.gradium.mixin;

import com.lanranor.gradium.Gradium;
import com.lanranor.gradium.PoiSaveQueue;

import java.util.function.BooleanSupplier;

import net.minecraft.class_4153;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts PoiManager.tick(), which writes dirty point-of-interest data
 * to disk.
 *
 * Cancelling tick() and enqueuing the manager into PoiSaveQueue lets the
 * queue decide when that disk work is done.
 */
@Mixin(class_4153.class)
public abstract class PoiManagerMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void gradium$interceptTick(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        if (PoiSaveQueue.processing) return;
        if (Gradium.isShuttingDown()) return; // writes go to disk immediately

        // The caller's hasTimeLeft is ignored. The queue later runs tick with its own always-true
        // supplier.
        PoiSaveQueue.enqueue((class_4153) (Object) this);
        // Cancelled even when enqueue returns false, because the manager is already waiting for
        // its turn.
        ci.cancel();
    }
}
