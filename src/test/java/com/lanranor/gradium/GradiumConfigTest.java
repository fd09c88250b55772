/*
 * Checks how GradiumConfig reads config/gradium.properties under the loader's game folder, which
 * each test points at its own empty temp folder first. The tests cover a missing file being
 * written with the defaults, out-of-range values being clamped, max being raised to min, a
 * non-numeric value taking its default, and unknown keys surviving the rewrite.
 */
package com.lanranor.gradium;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GradiumConfigTest {

    @TempDir
    Path gameDir;
    private Path file;

    @BeforeEach
    void pointTheLoaderAtATemporaryGameDir() {
        // The loader is one shared instance and the config file sits under its game folder, so
        // this must run before every load or a test would read another test's file.
        FabricLoader.getInstance().setGameDir(gameDir);
        file = gameDir.resolve("config/gradium.properties");
    }

    @Test
    void aMissingFileIsCreatedWithTheDefaults() throws IOException {
        GradiumConfig.load();

        assertEquals(1, GradiumConfig.minSavesPerTick());
        assertEquals(5, GradiumConfig.maxSavesPerTick());
        assertEquals("1", stored().getProperty("minSavesPerTick"));
        assertEquals("5", stored().getProperty("maxSavesPerTick"));
    }

    @Test
    void valuesAreClampedAndMaxIsRaisedToMin() throws IOException {
        // 0 is clamped up to 1, and 99 is clamped down to 50, so max's upper bound is 50.
        load("minSavesPerTick=0\nmaxSavesPerTick=99\n");
        assertEquals(1, GradiumConfig.minSavesPerTick());
        assertEquals(50, GradiumConfig.maxSavesPerTick());

        // min 30 is clamped to 20, and max 3 then falls below min, so it is raised to 20; the
        // rewritten file must hold 20 too, not 3.
        load("minSavesPerTick=30\nmaxSavesPerTick=3\n");
        assertEquals(20, GradiumConfig.minSavesPerTick());
        assertEquals(20, GradiumConfig.maxSavesPerTick());
        assertEquals("20", stored().getProperty("maxSavesPerTick"));
    }

    @Test
    void aValueThatIsNoNumberTakesTheDefaultAndOtherKeysAreKept() throws IOException {
        // "lots" is not a number, so max takes its default of 5, which is below min 7 and is
        // raised to 7.
        load("minSavesPerTick=7\nmaxSavesPerTick=lots\nnote=kept\n");

        assertEquals(7, GradiumConfig.minSavesPerTick());
        assertEquals(7, GradiumConfig.maxSavesPerTick());
        // The rewrite of the file must carry over the unknown key "note".
        assertEquals("kept", stored().getProperty("note"));
    }

    /**
     * The temp folder starts empty, so the config folder is created before the content replaces
     * any earlier file and the config is loaded from it.
     */
    private void load(String content) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
        GradiumConfig.load();
    }

    /**
     * Reads the file back as the last load left it, so the tests see what was written and not only
     * the in-memory values.
     */
    private Properties stored() throws IOException {
        Properties props = new Properties();
        try (Reader r = Files.newBufferedReader(file)) {
            props.load(r);
        }
        return props;
    }
}
