package com.lanranor.gradium;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Loads gradium.properties from the config directory.
 *
 * If the file doesn't exist it's created with sensible defaults.
 * Values are clamped to safe ranges so a bad edit can't wedge the queue.
 *
 *   minSavesPerTick  (default 1,  range 1-20) — items/tick when TPS is at minimum
 *   maxSavesPerTick  (default 5,  range 1-50) — items/tick when TPS is healthy
 */
public class GradiumConfig {

    private static final String FILE_NAME = "gradium.properties";

    private static int minSavesPerTick = 1;
    private static int maxSavesPerTick = 5;

    public static int minSavesPerTick() { return minSavesPerTick; }
    public static int maxSavesPerTick() { return maxSavesPerTick; }

    public static void load() {
        Path configFile = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        Properties props = new Properties();

        // A missing file leaves props empty, so both values fall back to their defaults and the
        // file is created below.
        if (Files.exists(configFile)) {
            try (Reader r = Files.newBufferedReader(configFile)) {
                props.load(r);
            } catch (IOException e) {
                System.err.println("[Gradium] Failed to read gradium.properties, using defaults: " + e.getMessage());
            }
        }

        minSavesPerTick = parse(props.getProperty("minSavesPerTick"), 1, 1, 20);
        // Min is clamped first. For example, min=10 and max=3 ends with max raised to 10, so
        // getAdaptiveRate always sees min <= max.
        maxSavesPerTick = parse(props.getProperty("maxSavesPerTick"), 5, 1, 50);

        // Guard: max must never be below min.
        maxSavesPerTick = Math.max(minSavesPerTick, maxSavesPerTick);

        // Write back so the file is always present and up to date.
        props.setProperty("minSavesPerTick", Integer.toString(minSavesPerTick));
        props.setProperty("maxSavesPerTick", Integer.toString(maxSavesPerTick));
        // Any other keys read from the file stay in props and are written back alongside the two
        // values.
        try (Writer w = Files.newBufferedWriter(configFile)) {
            props.store(w,
                "Gradium - saves per tick: minSavesPerTick (1-20, default 1) applies at low TPS, " +
                "maxSavesPerTick (1-50, default 5) at healthy TPS."
            );
        } catch (IOException e) {
            System.err.println("[Gradium] Failed to write gradium.properties: " + e.getMessage());
        }
    }

    private static int parse(String value, int fallback, int min, int max) {
        if (value == null) return fallback;
        try {
            // In-range values pass unchanged, and out-of-range ones are clamped (min=30 becomes
            // 20). Non-numbers and values beyond int range throw and take the fallback instead.
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
