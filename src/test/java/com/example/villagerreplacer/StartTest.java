/*
 * Boots the test server, then checks that the mod's blocks, items, block entity types, effect and
 * sounds are registered under the `villager_replacer` namespace. It also checks that DragonMineZ's
 * dragon ball block entity type accepts the player balls, that the raga balls pack exists on disk
 * with a seven-block ballset, and that an unknown command is answered.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.dragonminez.common.init.MainBlockEntities;
import com.example.villagerreplacer.registry.ModBlocks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class StartTest {
    private static ResourceLocation id(String path) {
        // Every id checked here is under the mod's own namespace.
        return ResourceLocation.fromNamespaceAndPath("villager_replacer", path);
    }

    @Test
    void theModLoadsItsRegistriesSetupAndCommands() throws Exception {
        // Registries are filled only once the server has booted, so this must come before any
        // lookup.
        TestHost.server();
        assertTrue(ForgeRegistries.BLOCKS.containsKey(id("namekian_egg")));
        // Balls 1 to 7 each need both a block and an item.
        for (int i = 1; i <= 7; i++) {
            assertTrue(ForgeRegistries.BLOCKS.containsKey(id("player_dragon_ball_" + i)));
            assertTrue(ForgeRegistries.ITEMS.containsKey(id("player_dragon_ball_" + i)));
        }
        for (String item : List.of("namekian_egg", "engagement_ring", "wedding_ring", "omnidimensional_dragon_radar")) {
            assertTrue(ForgeRegistries.ITEMS.containsKey(id(item)), item);
        }
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("namekian_egg")));
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("player_dragon_ball")));
        assertNotNull(ForgeRegistries.MOB_EFFECTS.getValue(id("notoriety")));
        assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(id("not_ready_roar")));
        assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(id("raga_celestial_chime")));

        // The common setup listener adds the player balls to DragonMineZ's dragon ball block entity type.
        var type = MainBlockEntities.DRAGON_BALL_BLOCK_ENTITY.get();
        // Each ball's default block state must be valid for the dragon ball block entity type.
        for (var ball : ModBlocks.PLAYER_DRAGON_BALLS) assertTrue(type.isValid(ball.get().m_49966_()));

        // Relative to the working directory of the test run.
        Path pack = Path.of("dragonballs", "raga_balls");
        assertTrue(Files.exists(pack.resolve("README.txt")));
        // Try-with-resources closes the directory stream that `Files.list` opens.
        try (var defs = Files.list(pack.resolve("definitions"))) {
            assertTrue(defs.anyMatch(p -> p.toString().endsWith(".json")));
        }
        String ballset = Files.readString(pack.resolve("definitions").resolve("ballset.json"));
        // The ballset must define exactly seven entries under "blocks".
        assertEquals(7, com.google.gson.JsonParser.parseString(ballset).getAsJsonObject().getAsJsonObject("blocks").size());

        // `command` returns only the messages sent while this command ran.
        assertEquals(List.of("Unknown command: nosuchcommand"), TestHost.command("/nosuchcommand"));
    }
}
