/*
 * Holds an editable copy of an NPC's look in fields, filled from villager() the first time the
 * widgets are built. On every rebuild it recreates the selector buttons and hex colour boxes from
 * those fields. Selector buttons advance their field with wrap-around and relabel everything
 * through refresh(). The colour boxes hold free text until save(). save() validates each colour
 * through NamekianEggScreen.color with a fallback, packs shape and paint into comma lists, sends
 * one "set_appearance" packet and closes. The race comes only from the villager and decides which
 * head details can be cycled.
 */
package com.example.villagerreplacer.client.gui;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.RaceCharacterConfig;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;

/**
 * Edits an NPC's DragonMineZ appearance the way the offspring builder does: body, eyes, nose,
 * mouth and head detail cycle, colours are typed as hex. SAVE sends it all in one
 * VillagerCommandPacket "set_appearance": form carries "body,eyes,nose,mouth,headBone" and group
 * carries "body1,body2,body3,eyes" colours; the server checks and resyncs.
 */
public final class VillagerAppearanceScreen extends NpcSubScreen {
    /** The villager's current look is read once, so a resize keeps the choices made so far. */
    private boolean loaded;
    /**
     * Stays "human" and heads stays {""} if the villager is never found, since only load() changes
     * them.
     */
    private String race = "human";
    private int bodyType;
    private int eyes;
    private int nose;
    private int mouth;
    private int headIndex;
    /** One blank entry at least, so heads[headIndex] and the modulo never meet an empty array. */
    private String[] heads = {""};
    private String[] colors = {"#FFFFFF", "#FFFFFF", "#FFFFFF", "#222629"};
    private EditBox bodyColor;
    private EditBox bodyColor2;
    private EditBox bodyColor3;
    private EditBox eyeColor;
    private Button bodyButton;
    private Button eyesButton;
    private Button noseButton;
    private Button mouthButton;
    private Button headButton;

    public VillagerAppearanceScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Appearance"), parent, entityId);
    }

    @Override
    protected void m_7856_() {
        Villager v = villager();
        // If the villager is missing on the first build, the defaults stay and a later rebuild
        // that finds it still loads. After loading, a rebuild copies the old boxes' text into
        // colors, so the new boxes start from what was typed.
        if (!loaded && v != null) load(v);
        else if (bodyColor != null) colors = new String[] {bodyColor.m_94155_(), bodyColor2.m_94155_(), bodyColor3.m_94155_(), eyeColor.m_94155_()};

        int x = this.f_96543_ / 2 - 180;
        int y = Math.max(38, this.f_96544_ / 2 - 90);
        // Each selector wraps with modulo, with the same ranges as the offspring builder.
        this.bodyButton = button(x, y, "Body: " + bodyType, b -> { bodyType = (bodyType + 1) % 3; refresh(); });
        this.eyesButton = button(x, y + 24, "Eyes: " + eyes, b -> { eyes = (eyes + 1) % 5; refresh(); });
        this.noseButton = button(x, y + 48, "Nose: " + nose, b -> { nose = (nose + 1) % 2; refresh(); });
        this.mouthButton = button(x, y + 72, "Mouth: " + mouth, b -> { mouth = (mouth + 1) % 2; refresh(); });
        // heads[headIndex] is in range because the press handler wraps with heads.length, and load
        // only sets indices below it.
        this.headButton = button(x, y + 96, "Head detail: " + NamekianEggScreen.pretty(heads[headIndex]), b -> { headIndex = (headIndex + 1) % heads.length; refresh(); });

        int rx = this.f_96543_ / 2 + 10;
        this.bodyColor = colorBox(rx, y, "Main colour", colors[0]);
        this.bodyColor2 = colorBox(rx, y + 26, "Secondary", colors[1]);
        this.bodyColor3 = colorBox(rx, y + 52, "Accent", colors[2]);
        this.eyeColor = colorBox(rx, y + 78, "Eyes", colors[3]);

        m_142416_(NpcGuiTheme.builder(Component.m_237113_("SAVE"), b -> save()).bounds(this.f_96543_ / 2 - 125, y + 130, 120, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_()).bounds(this.f_96543_ / 2 + 5, y + 130, 120, 20).build());
    }

    private void load(Villager v) {
        com.dragonminez.common.stats.character.Character current = VillagerCharacterData.get(v);
        race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(v));
        // Math.max turns a negative stored type into 0 before the modulo, because Java's % keeps
        // the sign. For eyes, a stored 7 gives 7 % 5 = 2 and -1 gives 0.
        bodyType = Math.max(0, current.getBodyType()) % 3;
        eyes = Math.max(0, current.getEyesType()) % 5;
        nose = Math.max(0, current.getNoseType()) % 2;
        mouth = Math.max(0, current.getMouthType()) % 2;
        RaceCharacterConfig config = ConfigManager.getRaceCharacter(race);
        // Only a race config with at least one head bone replaces the single blank entry, so heads
        // never becomes empty.
        if (config != null && config.getHeadBones() != null && config.getHeadBones().length > 0) heads = config.getHeadBones();
        // If several entries match, the last one wins. If none match, headIndex stays 0, because
        // load runs only once.
        for (int i = 0; i < heads.length; i++) if (heads[i].equals(current.getActiveHeadBone())) headIndex = i;
        colors = new String[] {current.getBodyColor(), current.getBodyColor2(), current.getBodyColor3(), current.getEye1Color()};
        // Null colours become empty text, so neither the boxes nor the fallbacks in save() hold
        // null.
        for (int i = 0; i < colors.length; i++) if (colors[i] == null) colors[i] = "";
        loaded = true;
    }

    private EditBox colorBox(int x, int y, String hint, String value) {
        EditBox result = new EditBox(this.f_96547_, x, y, 170, 20, Component.m_237113_(hint));
        // Seven characters fit a '#' plus six hex digits.
        result.m_94199_(7);
        result.m_94144_(value);
        // Partial input is accepted while typing; NamekianEggScreen.color() rejects anything not six hex digits.
        result.m_94153_(s -> s.matches("#?[0-9a-fA-F]{0,6}"));
        return m_142416_(result);
    }

    private Button button(int x, int y, String label, Button.OnPress press) {
        return m_142416_(NpcGuiTheme.builder(Component.m_237113_(label), press).bounds(x, y, 170, 20).build());
    }

    /**
     * Called after every selector press to rewrite all five labels from the fields; the positions
     * of the buttons do not change.
     */
    private void refresh() {
        bodyButton.m_93666_(Component.m_237113_("Body: " + bodyType));
        eyesButton.m_93666_(Component.m_237113_("Eyes: " + eyes));
        noseButton.m_93666_(Component.m_237113_("Nose: " + nose));
        mouthButton.m_93666_(Component.m_237113_("Mouth: " + mouth));
        headButton.m_93666_(Component.m_237113_("Head detail: " + NamekianEggScreen.pretty(heads[headIndex])));
    }

    /** Invalid colours fall back to what the NPC had, so a half-typed box never clears a colour. */
    private void save() {
        String body = NamekianEggScreen.color(bodyColor.m_94155_(), colors[0]);
        // For example, body 2, eyes 4, nose 0 and mouth 1 give "2,4,0,1," followed by the selected
        // head entry, which is empty while heads is {""}.
        String shape = bodyType + "," + eyes + "," + nose + "," + mouth + "," + heads[headIndex];
        // Secondary and accent fall back to the validated main colour, not to their own earlier
        // text. Eyes fall back to colors[3], the eye text the boxes started from in this build.
        String paint = body + "," + NamekianEggScreen.color(bodyColor2.m_94155_(), body) + "," + NamekianEggScreen.color(bodyColor3.m_94155_(), body) + "," + NamekianEggScreen.color(eyeColor.m_94155_(), colors[3]);
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "set_appearance", shape, paint));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, this.f_96543_, this.f_96544_);
        // Keeps the panel top at least 24, so on short screens the header is not pushed above the
        // top.
        int y = Math.max(24, this.f_96544_ / 2 - 115);
        NpcGuiTheme.section(g, this.f_96543_ / 2 - 205, y, 410, 210, -7536660);
        Villager npc = villager();
        // The name is upper-cased and left out entirely when the villager cannot be found.
        g.m_280137_(this.f_96547_, "APPEARANCE" + (npc == null ? "" : " - " + npc.m_7755_().getString().toUpperCase()), this.f_96543_ / 2, y + 12, -1507329);
        g.m_280137_(this.f_96547_, "Race: " + race, this.f_96543_ / 2, y + 25, -6563374);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
