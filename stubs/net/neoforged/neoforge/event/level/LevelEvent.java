package net.neoforged.neoforge.event.level;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's LevelEvent (not the real NeoForge). */
public abstract class LevelEvent extends Event {

    private final Object level;

    protected LevelEvent(Object level) { this.level = level; }

    public Object getLevel() { return level; }

    /** Posted when a level, client or server, unloads. */
    public static class Unload extends LevelEvent {
        public Unload(Object level) { super(level); }
    }
}
