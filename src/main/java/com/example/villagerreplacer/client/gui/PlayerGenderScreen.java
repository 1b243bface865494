/*
 * Lets the player choose a gender and sends it to the server, within race rules. Setup reads the
 * race and gender from the local player's stats capability. A race name containing "namek" in any
 * case forces male, and other races take a rule from NpcRaceConfig.playerGenderRule. The rule
 * disables buttons, save resolves the final value again, records it locally through
 * PlayerGenderSelectionState and then opens PlayerGroupScreen.
 */
package com.example.villagerreplacer.client.gui;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.client.PlayerGenderSelectionState;
import com.example.villagerreplacer.data.NpcRaceConfig;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.SetPlayerGenderPacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PlayerGenderScreen extends Screen {
    private String race = "";
    private boolean namekian;
    private String detected = "male";
    /**
     * Compared against "male", "female" and "both"; it stays "both" for Namekians because the
     * lookup is skipped.
     */
    private String customRule = "both";

    public PlayerGenderScreen() { super(Component.m_237113_("Player Gender")); }

    @Override
    protected void m_7856_() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            // When the capability or character is absent, the defaults remain: an empty race,
            // male, and no Namekian lock.
            minecraft.f_91074_.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> {
                com.dragonminez.common.stats.character.Character character = stats.getCharacter();
                if (character == null) return;
                race = character.getRaceName() == null ? "" : character.getRaceName();
                namekian = race.toLowerCase(Locale.ROOT).contains("namek");
                detected = "female".equalsIgnoreCase(character.getGender()) ? "female" : "male";
            });
        }
        // Namekians are forced to male whatever gender was read.
        if (namekian) detected = "male";
        if (!namekian) customRule = NpcRaceConfig.playerGenderRule(race);

        int x = this.f_96543_ / 2 - 105;
        int y = this.f_96544_ / 2 + 25;
        NpcGuiTheme.ThemedButton male = m_142416_(NpcGuiTheme.builder(Component.m_237113_("USE MALE"), b -> save("male"))
                .bounds(x, y, 100, 20).build());
        // Male stays usable unless the rule is "female"; female is blocked for Namekians or a
        // "male" rule.
        male.f_93623_ = !"female".equals(customRule);
        NpcGuiTheme.ThemedButton female = m_142416_(NpcGuiTheme.builder(Component.m_237113_("USE FEMALE"), b -> save("female"))
                .bounds(x + 110, y, 100, 20).build());
        female.f_93623_ = !namekian && !"male".equals(customRule);
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CANCEL"), b -> m_7379_())
                .bounds(this.f_96543_ / 2 - 50, y + 27, 100, 20).build());
    }

    private void save(String choice) {
        // Resolves the choice again rather than trusting the button: with a "female" rule,
        // clicking male still sends "female", and a Namekian always sends "male".
        String selected = namekian ? "male" : customRule.equals("both") ? choice : customRule;
        NetworkHandler.CHANNEL.sendToServer(new SetPlayerGenderPacket(selected));
        PlayerGenderSelectionState.markChosen(selected);
        // Opens the group screen with no parent and focus -1, which means no NPC is selected.
        Minecraft.m_91087_().m_91152_(new PlayerGroupScreen(null, -1));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(graphics, this.f_96543_, this.f_96544_);
        int x = this.f_96543_ / 2 - 170;
        int y = this.f_96544_ / 2 - 72;
        NpcGuiTheme.section(graphics, x, y, 340, 145, -7536660);
        graphics.m_280137_(this.f_96547_, "PLAYER GENDER", this.f_96543_ / 2, y + 13, -1507329);
        // Precedence runs from the Namekian lock, to the custom rule, to the detected gender.
        String model = namekian ? "Namekian detected: male only"
                : "male".equals(customRule) ? "Custom-race config: male only"
                : "female".equals(customRule) ? "Custom-race config: female only"
                : "female".equals(detected) ? "Breast body model detected: female" : "No breast body model detected: male";
        graphics.m_280137_(this.f_96547_, model, this.f_96543_ / 2, y + 39, -1);
        graphics.m_280137_(this.f_96547_, race.isBlank() ? "Waiting for DragonMineZ character data" : "Race: " + race, this.f_96543_ / 2, y + 56, -5318190);
        graphics.m_280137_(this.f_96547_, "Choose the setting you want to use.", this.f_96543_ / 2, y + 75, -5318190);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
