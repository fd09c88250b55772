package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Fabric API's ServerLifecycleEvents (not the real API); the stand-in server invokes them. */
public final class ServerLifecycleEvents {
    public static final Event<Consumer<MinecraftServer>> SERVER_STARTING = Event.ofConsumers();
    public static final Event<Consumer<MinecraftServer>> SERVER_STOPPING = Event.ofConsumers();
    public static final Event<Consumer<MinecraftServer>> SERVER_STOPPED = Event.ofConsumers();
}
