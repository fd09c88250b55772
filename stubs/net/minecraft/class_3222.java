package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

/** Stand-in for Minecraft's server player (not the real game). */
public class class_3222 {

    private final GameProfile profile;

    public class_3222(GameProfile profile) { this.profile = profile; }

    /** The player's UUID. */
    public UUID method_5667() { return profile.getId(); }

    /** The player's game profile. */
    public GameProfile method_7334() { return profile; }
}
