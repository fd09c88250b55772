package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for the Fabric loader's launcher (not the real loader). Reads the mod's fabric.mod.json, bootstraps
 * Mixin with the configs it names, loads the game, Fabric API's stand-ins and the mod through a class loader that
 * applies the mixins, calls the main entrypoints' onInitialize(), then runs the stand-in dedicated server.
 * Options come as "--name value" pairs: --gameDir (default run) and the server's own.
 */
public final class Launcher {

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>(Map.of("gameDir", "run"));
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        FabricLoader.getInstance().setGameDir(Path.of(options.get("gameDir")));

        JsonObject mod;
        try (Reader reader = new InputStreamReader(
                Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = new JsonParser().parse(reader).getAsJsonObject();
        }

        MixinBootstrap.init();
        for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        LauncherService.gotoDefaultPhase();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        ClassLoader game = new GameClassLoader(LauncherService.createTransformer());
        LauncherService.gameLoader = game;

        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            System.out.println("[loader] " + mod.get("id").getAsString() + ": " + entrypoint.getAsString() + ".onInitialize()");
            ((ModInitializer) game.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        ((Runnable) game.loadClass("net.minecraft.server.MinecraftServer")
            .getConstructor(Map.class).newInstance(options)).run();
    }

    /** Loads the game, Fabric API and the mod child-first, each class through the mixin transformer. */
    private static final class GameClassLoader extends ClassLoader {

        private static final String[] CHILD_FIRST = {"net.minecraft.", "com.mojang.", "net.fabricmc.fabric.", "com.lanranor."};

        private final IMixinTransformer transformer;

        GameClassLoader(IMixinTransformer transformer) {
            super(Launcher.class.getClassLoader());
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            boolean childFirst = false;
            for (String prefix : CHILD_FIRST) childFirst |= name.startsWith(prefix);
            if (!childFirst) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes = transformer.transformClassBytes(name, name, LauncherService.classBytes(name));
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) resolveClass(loaded);
                return loaded;
            }
        }
    }
}
