package net.minecraft;

import java.io.File;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's point-of-interest manager (not the real game). */
public class class_4153 {

    /** Set by game activity, cleared by a write. */
    public boolean dirty;
    private final File file;

    public class_4153(File file) { this.file = file; }

    /** Tick: writes the dirty sections while the tick has time left. */
    public void method_19290(BooleanSupplier hasTimeLeft) {
        if (dirty && hasTimeLeft.getAsBoolean()) {
            MinecraftServer.write(file, "poi");
            dirty = false;
        }
    }
}
