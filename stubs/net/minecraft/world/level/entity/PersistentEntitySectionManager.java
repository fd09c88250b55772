package net.minecraft.world.level.entity;

import java.io.File;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's entity section manager (not the real game). */
public class PersistentEntitySectionManager<T> {

    /** Set by game activity, cleared by a write. */
    public boolean dirty;
    private final File file;

    public PersistentEntitySectionManager(File file) { this.file = file; }

    /** Writes the dirty entity sections. */
    public void autoSave() {
        if (dirty) {
            MinecraftServer.write(file, "entities");
            dirty = false;
        }
    }
}
