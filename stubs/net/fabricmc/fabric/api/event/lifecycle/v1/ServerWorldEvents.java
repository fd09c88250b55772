package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Stand-in for Fabric API's ServerWorldEvents (not the real API); the stand-in server invokes it. */
public final class ServerWorldEvents {
    public static final Event<BiConsumer<MinecraftServer, ServerLevel>> UNLOAD =
        new Event<>(callbacks -> (server, world) -> callbacks.forEach(callback -> callback.accept(server, world)));
}
