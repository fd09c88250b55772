package com.lanranor.gradium.mixin;

import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin + accessor interface used by PlayerSaveQueue.savePlayer().
 *
 * PlayerList.save() writes one player's data to disk. Having an invoker here
 * lets the queue call it directly without going through PlayerList.saveAll(),
 * which would hit PlayerListMixin's interceptor and re-enqueue the player
 * instead of saving them.
 */
@Mixin(class_3324.class)
public interface PlayerListAccessor {

    /**
     * This bypasses saveAll() entirely, so these writes reach disk whatever
     * PlayerSaveQueue.processing is set to.
     */
    @Invoker("save")
    void invokeSave(class_3222 player);
}
