/*
 * Runs the loader's main class in a child JVM, which applies the mod's mixins and ticks a server,
 * then asserts on the printed lines. Each line carries the tick number and the phase of the tick
 * in which a write happened. Setting min and max to the same budget takes TPS-based scaling out of
 * the result. One shared run is made before all tests, and the fallback test launches a second run
 * in its own folder.
 */
package com.lanranor.gradium;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.loader.launch.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the stand-in server as the stand-in loader starts it, with the mod's mixins applied, in a JVM of its own,
 * and reads what it printed. Budget min = max, so it does not hang on timing.
 */
class ServerRunTest {

    @TempDir
    static Path gameDirs;

    /** Three players, three saved-data ids, budget 1, an autosave every 2 ticks, 5 ticks. */
    private static List<String> run;

    @BeforeAll
    static void runTheServer() throws Exception {
        // With autosave 2 and 5 ticks, autosaves fall on ticks 2 and 4 (tickCount % 2 == 0), and
        // shutdown then follows tick 5.
        run = launch(gameDirs.resolve("spread"), 1, "--players", "a,b,c", "--data", "x,y,z", "--ticks", "5", "--autosave", "2");
    }

    @Test
    void playerSavesAreWrittenOneATickAfterTheAutosaveEachOnce() {
        // With a budget of 1, the three players queued at the tick-2 autosave are written one per
        // tick end: a at 2, b at 3 and c at 4. The list is cut to 3 because the tick-4 autosave
        // and shutdown add more player writes.
        assertEquals(List.of("[tick 2/end] wrote player a", "[tick 3/end] wrote player b", "[tick 4/end] wrote player c"),
            writes(run, "wrote player").subList(0, 3));
    }

    @Test
    void dirtyDataIsWrittenOneIdATickToItsOwnFileAndAFailedWriteFallsBackToTheFullSave() throws Exception {
        assertEquals(List.of(
                "[tick 2/end] wrote data -> ./world/data/x.dat",
                "[tick 3/end] wrote data -> ./world/data/y.dat",
                "[tick 4/end] wrote data -> ./world/data/z.dat"),
            lines(run, "wrote data").subList(0, 3));

        // a's file path is a folder: its write fails, the full save writes b and c, which are then not written again.
        Path dir = gameDirs.resolve("fallback");
        // Because a.dat is a folder, Files.writeString throws for id 'a'.
        Files.createDirectories(dir.resolve("world/data/a.dat"));
        // A budget of 3 lets all three ids be tried in the first tick end, and with 2 ticks the
        // only autosave is at tick 2.
        List<String> output = launch(dir, 3, "--data", "a,b,c", "--ticks", "2", "--autosave", "2");
        assertEquals(1, lines(output, "[Gradium] SavedDataQueue: save failed for 'a', falling back").size());
        // lines, unlike writes, keeps the path, so this also checks that each id goes to its own
        // file. It expects exactly one write each for b and c, with no repeat.
        assertEquals(List.of("[tick 2/end] wrote data -> ./world/data/b.dat", "[tick 2/end] wrote data -> ./world/data/c.dat"),
            lines(output, "wrote data"));
    }

    @Test
    void poiTicksRunAtTheEndOfTheTickOncePerQueuedManager() {
        // Every level tick marks the POI manager dirty, so one write is expected per tick from 1
        // to 5, and each must land in the end phase rather than in the levels phase.
        assertEquals(IntStream.rangeClosed(1, 5).mapToObj(tick -> "[tick " + tick + "/end] wrote poi").toList(),
            writes(run, "wrote poi"));
    }

    @Test
    void entityAutosavesAreWrittenAtTheEndOfTheTickAndAManagerQueuedAtShutdownBeforeItStops() {
        // Entity saves come only from the autosaves at ticks 2 and 4, both written at the tick
        // end, plus the write during unload.
        assertEquals(List.of("[tick 2/end] wrote entities", "[tick 4/end] wrote entities", "[tick 5/unload] wrote entities"),
            writes(run, "wrote entities"));
    }

    @Test
    void shutdownWritesEveryQueuedSaveBeforeStoppingThenSavesWriteStraightThrough() {
        // Slices from the SERVER_STOPPING line to the end of the output, so only shutdown lines
        // are compared.
        List<String> shutdown = run.subList(run.indexOf("[tick 5/stopping] SERVER_STOPPING"), run.size());
        // Saves still queued (data and player b) must be written in the stopping phase. After
        // that, the final save writes every player and the data directly in the save phase.
        assertEquals(List.of(
                "[tick 5/stopping] SERVER_STOPPING",
                "[tick 5/stopping] wrote data",
                "[tick 5/stopping] wrote player b",
                "[tick 5/save] wrote player a",
                "[tick 5/save] wrote player b",
                "[tick 5/save] wrote player c",
                "[tick 5/save] wrote data",
                "[tick 5/unload] wrote entities",
                "[tick 5/stopped] SERVER_STOPPED"),
            writes(shutdown, "]"));
    }

    /**
     * Writes a config with min = max = budget, then starts a JVM on the test's own class path with
     * the launcher's main class. The working folder is gameDir and --gameDir is ".", so printed
     * paths start with "./world". A rate of 200 TPS makes each tick 5 ms.
     */
    private static List<String> launch(Path gameDir, int budget, String... options) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/gradium.properties"),
            "minSavesPerTick=" + budget + "\nmaxSavesPerTick=" + budget + "\n");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), Launcher.class.getName(), "--gameDir", ".", "--tps", "200"));
        command.addAll(List.of(options));
        Process process = new ProcessBuilder(command).directory(gameDir.toFile()).redirectErrorStream(true).start();
        // stderr is merged into stdout, and all of it is read before waitFor, so the child cannot
        // block on a full output pipe.
        List<String> output = new BufferedReader(new InputStreamReader(process.getInputStream())).lines().toList();
        // On a nonzero exit, the whole output becomes the failure message.
        assertEquals(0, process.waitFor(), String.join("\n", output));
        return output;
    }

    private static List<String> lines(List<String> output, String part) {
        return output.stream().filter(line -> line.contains(part)).toList();
    }

    /** The server's lines that contain part, each without the file it names. */
    private static List<String> writes(List<String> output, String part) {
        // Lines that do not start with "[tick " are dropped (such as the "[loader]" and
        // "[Gradium]" ones), and the " -> path" tail is cut off.
        return lines(output, part).stream().filter(line -> line.startsWith("[tick ")).map(line -> line.split(" -> ")[0]).toList();
    }
}
