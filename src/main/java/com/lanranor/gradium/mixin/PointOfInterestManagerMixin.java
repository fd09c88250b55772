package com.lanranor.gradium.mixin;

import com.lanranor.gradium.PoiSaveQueue;

import java.util.function.BooleanSupplier;

import net.minecraft.class_4153;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into PoiManager.tick() to hand the work over
 * to PoiSaveQueue.
 *
 * Our interception enqueues this manager and cancels vanilla's
 * tick().
 *
 * When processing=true (the queue itself calling tick()), we let
 * vanilla run normally.
 */
@Mixin(class_4153.class)
public abstract class PointOfInterestManagerMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void gradium$interceptTick(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        // The queue is calling tick() — let vanilla run
        if (PoiSaveQueue.processing) {
            // Without this check the queue's own tick() would be cancelled and enqueued again, so
            // vanilla's tick would never run.
            return;
        }

        // hasTimeLeft is ignored; every tick enqueues this manager whatever time remains.
        PoiSaveQueue.enqueue((class_4153) (Object) this);
        ci.cancel();
    }
}
