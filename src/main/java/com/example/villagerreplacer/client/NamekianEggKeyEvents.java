/*
 * Opens the race-breeding menu when its key is pressed, after checking whether the player's race
 * may breed. The mod-bus half registers the key binding, and the nested Forge-bus class reacts to
 * raw key events. The race comes from the StatsCapability race name, normalized through
 * VillagerCharacterData. Saibamen get an egg request sent straight to the server. Namekians,
 * bio-androids, frost demons and races with breeding enabled in their custom profile get the
 * NamekianEggScreen; every other race gets a message instead.
 */
package com.example.villagerreplacer.client;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.client.gui.NamekianEggScreen;
import com.example.villagerreplacer.data.NpcRaceConfig;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.CreateNamekianEggPacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NamekianEggKeyEvents {

    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.villager_replacer.race_breeding",
            InputConstants.Type.KEYSYM,
            78,
            "key.categories.villager_replacer");

    private NamekianEggKeyEvents() {
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_MENU);
    }

    @Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT)
    public static final class ForgeEvents {
        @SubscribeEvent
        public static void keyInput(InputEvent.Key event) {
            // Only key events with action 1 that match this binding's key and scan code go on to
            // open the menu.
            if (event.getAction() != 1 || !OPEN_MENU.m_90832_(event.getKey(), event.getScanCode())) {
                return;
            }
            openMenu();
        }

        private static void openMenu() {
            Minecraft minecraft = Minecraft.m_91087_();
            // The menu opens only in-world and never replaces a screen that is already open.
            if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
                return;
            }

            // Falls back to an empty race when the player has no stats capability. An empty race
            // matches none of the checks below, so it ends at the "not available" message unless
            // the empty race has a breeding-enabled profile.
            String race = minecraft.f_91074_.getCapability(StatsCapability.INSTANCE)
                    .map(stats -> VillagerCharacterData.normalizeRace(stats.getCharacter().getRaceName()))
                    .orElse("");

            NpcRaceConfig.Profile customRace = NpcRaceConfig.profile(race);

            // Saibamen skip the menu and request an egg right away
            if (race.contains("saib")) {
                NetworkHandler.CHANNEL.sendToServer(new CreateNamekianEggPacket("Saibaman", new CompoundTag(), "saibamen", 6));
                return;
            }

            // Uses substring tests on the normalized name, so for example "namekian" matches
            // "namek". Several spellings of bio-android and frost demon are accepted.
            boolean builtInEggRace = race.contains("namek")
                    || race.contains("bioandroid")
                    || race.contains("bio_android")
                    || race.contains("bio android")
                    || race.contains("frost_demon")
                    || race.contains("frostdemon");
            // A custom race must have a profile that is both enabled and breeding-enabled.
            boolean customEggRace = customRace != null && customRace.enabled && customRace.breedingEnabled;

            if (!builtInEggRace && !customEggRace) {
                minecraft.f_91074_.m_5661_(Component.m_237113_("Race Breeding is not available for your race."), true);
                return;
            }

            minecraft.m_91152_(new NamekianEggScreen());
        }
    }
}
