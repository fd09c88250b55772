package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_3324;
import net.minecraft.server.level.ServerLevel;

/**
 * Stand-in for Minecraft's dedicated server (not the real game): starts one level and the player list, ticks at the
 * given rate with an autosave every N ticks, then shuts down, in the order the real server and Fabric API do it.
 * Options (from the stand-in launcher): gameDir, players and data (comma-separated), ticks, autosave, tps.
 * Every write prints one line: the tick, the phase of the tick, what was written and where.
 */
public class MinecraftServer implements Runnable {

    private static int tickCount;
    private static String phase = "start";

    private final Map<String, String> options;
    private volatile boolean running;
    private long nextTickNanos;

    public MinecraftServer(Map<String, String> options) { this.options = options; }

    /** Is running. */
    public boolean method_3806() { return running; }

    @Override
    public void run() {
        File worldDir = new File(options.get("gameDir"), "world");
        int ticks = number("ticks", 100), autosave = number("autosave", 40);
        long tickNanos = 1_000_000_000L / number("tps", 20);

        running = true;
        ServerLifecycleEvents.SERVER_STARTING.invoker().accept(this);
        List<ServerLevel> levels = List.of(new ServerLevel(worldDir, names("data")));
        class_3324 playerList = new class_3324(worldDir, names("players"));

        nextTickNanos = System.nanoTime();
        for (tickCount = 1; tickCount <= ticks; tickCount++) {
            nextTickNanos += tickNanos;
            phase = "levels";
            for (ServerLevel level : levels) level.tick(() -> System.nanoTime() < nextTickNanos);
            if (tickCount % autosave == 0) {
                phase = "autosave";
                saveAll(playerList, levels);
            }
            phase = "end";
            ServerTickEvents.END_SERVER_TICK.invoker().accept(this);
            LockSupport.parkNanos(nextTickNanos - System.nanoTime());
        }
        tickCount = ticks;

        running = false;
        phase = "stopping";
        log("SERVER_STOPPING");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().accept(this);
        phase = "save";
        saveAll(playerList, levels);
        phase = "unload";
        for (ServerLevel level : levels) ServerWorldEvents.UNLOAD.invoker().accept(this, level);
        phase = "stopped";
        ServerLifecycleEvents.SERVER_STOPPED.invoker().accept(this);
        log("SERVER_STOPPED");
    }

    private static void saveAll(class_3324 playerList, List<ServerLevel> levels) {
        playerList.saveAll();
        for (ServerLevel level : levels) {
            level.dataStorage.method_125();
            level.entityManager.autoSave();
        }
    }

    private int number(String option, int fallback) {
        String value = options.get(option);
        return value == null ? fallback : Integer.parseInt(value);
    }

    private List<String> names(String option) {
        String value = options.getOrDefault(option, "");
        return value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
    }

    /** Prints one line, tagged with the tick and its phase. */
    public static void log(String message) {
        System.out.println("[tick " + tickCount + "/" + phase + "] " + message);
    }

    /** Writes what to the file and prints it; a failing write throws. */
    public static void write(File file, String what) {
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.writeString(file.toPath(), what + " at tick " + tickCount + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        log("wrote " + what + " -> " + file);
    }
}
