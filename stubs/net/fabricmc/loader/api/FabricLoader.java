package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the Fabric loader's FabricLoader (not the real loader): hands out the config folder of the game's
 * run folder, which the stand-in launcher sets.
 */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");

    public static FabricLoader getInstance() { return INSTANCE; }

    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }

    /** The config folder of the game's run folder, created if missing. */
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
