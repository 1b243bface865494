/*
 * Keeps a per-player marker file under the config directory that records whether a gender has been
 * chosen. The file name is the local player's UUID, or "unknown" when no player is loaded.
 * chosen() only tests that the file exists, and markChosen() writes the gender into it.
 */
package com.example.villagerreplacer.client;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

public final class PlayerGenderSelectionState {

    private static Path file() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        String playerId = player == null ? "unknown" : player.m_20148_().toString();
        // Resolved again on every call, so a different logged-in player maps to a different file.
        return FMLPaths.CONFIGDIR.get().resolve("villager_replacer/player_gender/" + playerId + ".txt");
    }

    public static boolean chosen() {
        return Files.isRegularFile(file());
    }

    public static void markChosen(String gender) {
        try {
            Files.createDirectories(file().getParent());
            // A null gender is written as "male". Any error while creating the directory or
            // writing the file is ignored, which leaves chosen() false.
            Files.writeString(file(), gender == null ? "male" : gender, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    private PlayerGenderSelectionState() {
    }
}
