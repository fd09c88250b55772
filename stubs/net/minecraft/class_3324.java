package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's player list (not the real game): one offline-mode player per name given. */
public class class_3324 {

    /** The connected players. */
    private final List<class_3222> field_14351 = new ArrayList<>();
    private final File playerDir;

    public class_3324(File worldDir, List<String> names) {
        playerDir = new File(worldDir, "playerdata");
        for (String name : names) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            field_14351.add(new class_3222(new GameProfile(id, name)));
        }
    }

    /** Writes every connected player. */
    public void saveAll() {
        for (class_3222 player : field_14351) save(player);
    }

    /** Writes one player's file. */
    protected void save(class_3222 player) {
        MinecraftServer.write(new File(playerDir, player.method_5667() + ".dat"),
            "player " + player.method_7334().getName());
    }
}
