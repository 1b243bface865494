/*
 * Writes a `ballset.json` definition for a player-made set of dragon balls. The file goes under
 * `dragonballs/player_created/<id>/definitions` in the working directory, where the id is
 * `player.m_20149_()` with dashes removed. The JSON is built by hand with one block entry per
 * ball, and `escape` guards the free-text name and dimension. Any I/O or other error is silently
 * dropped.
 */
package com.example.villagerreplacer.data;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerDragonBallPackWriter {
    public static void write(ServerPlayer player, String name, int count, int scale, String dimension) {
        try {
            String safe = player.m_20149_().replace("-", "");
            Path root = Path.of("").toAbsolutePath().resolve("dragonballs")
                .resolve("player_created").resolve(safe);
            Files.createDirectories(root.resolve("definitions"));
            StringBuilder blocks = new StringBuilder();
            // Keys run from "1" to `count`. Example: count 3 lists `player_dragon_ball_1` through
            // `_3`. A count of 0 or less gives an empty "blocks" object.
            for (int i = 1; i <= count; i++) {
                if (i > 1) blocks.append(",\n");
                blocks.append("    \"").append(i).append("\": \"villager_replacer:player_dragon_ball_")
                    .append(i).append("\"");
            }
            String json = "{\n  \"id\": \"player_" + safe + "\",\n  \"display_name\": \""
                + escape(name) + "\",\n  \"creator\": \"" + player.m_20149_()
                + "\",\n  \"dimension\": \"" + escape(dimension)
                + "\",\n  \"scale_tier\": " + scale + ",\n  \"count\": " + count
                + ",\n  \"blocks\": {\n" + blocks + "\n  }\n}\n";
            // An existing file for the same player is overwritten.
            Files.writeString(root.resolve("definitions").resolve("ballset.json"), json, StandardCharsets.UTF_8);
        } catch (Exception ignored) {}
    }
    /**
     * Escapes only backslashes and double quotes, with backslashes first so the added escapes are
     * not doubled.
     */
    private static String escape(String s) { return s.replace("\\", "\\\\").replace("\"", "\\\""); }
    private PlayerDragonBallPackWriter() {}
}
