package com.example.villagerreplacer;

import java.util.Set;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Boots the mod once per test JVM through the stand-in server's loader, and ticks it on demand. */
public final class TestHost {
    private TestHost() {
    }

    /**
     * Every helper calls this first, so whichever runs first does the boot.
     */
    public static MinecraftServer server() {
        try {
            return Main.boot(System.out, Set.of());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static ServerPlayer player() {
        server();
        return Main.player();
    }

    public static void tick(int ticks) {
        server();
        for (int i = 0; i < ticks; i++) Main.tick();
    }

    /** Runs a command line as the operator player; returns the messages it was sent meanwhile. */
    public static java.util.List<String> command(String line) {
        ServerPlayer player = player();
        int before = player.messages().size();
        // The sublist covers only the messages this command produced. It is a view of the player's
        // list.
        server().m_129892_().m_230957_(server().sourceFor(player), line);
        return player.messages().subList(before, player.messages().size());
    }

    /** Ticks until just after an election of village officials (every 200 game ticks), so a short test sees none. */
    public static void afterVillageElection() {
        while (server().m_129783_().m_46467_() % 200 != 1) tick(1);
    }
}
