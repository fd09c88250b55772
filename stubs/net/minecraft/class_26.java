package net.minecraft;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's dimension data storage (not the real game): saved data by id, one file each. */
public class class_26 {

    private final Map<String, class_18> cache;
    private final class_7225.class_7874 registries = new class_7225.class_7874() {};
    private final File dataFolder;

    public class_26(File dataFolder, Map<String, class_18> cache) {
        this.dataFolder = dataFolder;
        this.cache = cache;
    }

    private File getDataFile(String id) {
        return new File(dataFolder, id + ".dat");
    }

    /** Saves every dirty entry; one that fails is reported and the rest go on. */
    public void method_125() {
        cache.forEach((id, data) -> {
            if (!data.method_79()) return;
            try {
                data.method_17919(getDataFile(id), registries);
            } catch (UncheckedIOException e) {
                MinecraftServer.log("could not save data " + id + ": " + e.getMessage());
            }
        });
    }
}
