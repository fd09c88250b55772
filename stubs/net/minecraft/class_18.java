package net.minecraft;

import java.io.File;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's saved data (not the real game). */
public class class_18 {

    /** Set by game activity, cleared by a write. */
    public boolean dirty;

    /** Is dirty. */
    public boolean method_79() { return dirty; }

    /** Saves to the file; a failing write throws. */
    public void method_17919(File file, class_7225.class_7874 registries) {
        MinecraftServer.write(file, "data");
        dirty = false;
    }
}
