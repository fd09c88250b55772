package net.fabricmc.api;

/** Stand-in for the Fabric loader's ModInitializer (not the real loader): the main entrypoint of a mod. */
public interface ModInitializer {
    void onInitialize();
}
