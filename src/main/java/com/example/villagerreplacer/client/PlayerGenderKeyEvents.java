/*
 * Opens the player gender or group menu when its key is pressed. The mod-bus half registers the
 * key binding, and the nested Forge-bus class polls it at the end of each client tick. The race
 * from StatsCapability and the local marker file in PlayerGenderSelectionState decide the path.
 * Bio-androids are set to male on the server and sent straight to the group screen. Other players
 * see the gender screen until a choice has been recorded, and the group screen after that.
 */
package com.example.villagerreplacer.client;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.client.gui.PlayerGenderScreen;
import com.example.villagerreplacer.client.gui.PlayerGroupScreen;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.SetPlayerGenderPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PlayerGenderKeyEvents {

    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.villager_replacer.player_gender",
            InputConstants.Type.KEYSYM,
            71,
            "key.categories.villager_replacer"
    );

    private PlayerGenderKeyEvents() {
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_MENU);
    }

    @Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT)
    public static final class ForgeEvents {
        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            // Drains every queued press in one tick.
            while (OPEN_MENU.m_90859_()) {
                // Presses made with no player loaded or with a screen already open are used up and
                // dropped, not saved for later.
                if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
                    continue;
                }

                String race = minecraft.f_91074_.getCapability(StatsCapability.INSTANCE)
                        .map(stats -> VillagerCharacterData.normalizeRace(stats.getCharacter().getRaceName()))
                        .orElse("");

                // Bio-androids are always male and skip the gender choice
                if (race.contains("bioandroid")) {
                    NetworkHandler.CHANNEL.sendToServer(new SetPlayerGenderPacket("male"));
                    // Recorded locally so PlayerGenderSelectionState.chosen() also reports true
                    // for this player on later presses.
                    PlayerGenderSelectionState.markChosen("male");
                    // The group screen is opened with null and -1 on both paths that reach it
                    // here.
                    minecraft.m_91152_(new PlayerGroupScreen(null, -1));
                } else {
                    if (PlayerGenderSelectionState.chosen()) {
                        minecraft.m_91152_(new PlayerGroupScreen(null, -1));
                    } else {
                        minecraft.m_91152_(new PlayerGenderScreen());
                    }
                }
            }
        }
    }
}
