package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ServerStoppingEvent (not the real NeoForge): posted when the server starts to stop. */
public class ServerStoppingEvent extends Event {}
