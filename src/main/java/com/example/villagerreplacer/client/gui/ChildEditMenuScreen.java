/*
 * Shows a full-screen HUD for one villager by fitting a 1536×1024 artwork into the window and
 * placing clickable hotspots and text at texture coordinates. The helpers sx, sy, sw and sh
 * convert those coordinates using hudX, hudY, hudW and hudH. recalcHud sets those four fields, so
 * it runs before any hotspot is placed and again at the start of every draw. Hotspots either open
 * sub-screens, which receive this screen and the entity id, or send command packets to the server.
 * Drawing looks the villager up by id each frame, and selectedHudSlot links the slot highlight,
 * slot clicks and the transform button.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.client.RelationshipClientState;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.RelationshipActionPacket;
import com.example.villagerreplacer.network.VillagerCommandPacket;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;

/**
 * Full-screen NPC HUD.
 *
 * The PNG is treated as a 1536×1024 layout. Every hotspot, readout and
 * maximum width is scaled from those texture coordinates to the screen.
 */
public final class ChildEditMenuScreen extends Screen {
    private static final ResourceLocation HUD = ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/futuristic_npc_gui.png");
    private static final ResourceLocation DNA = ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/dna_genes.png");
    /**
     * The layout's coordinate space, also passed as the source and texture size when drawing HUD
     * so the whole image fills hudW×hudH.
     */
    private static final int TEX_W = 1536;
    private static final int TEX_H = 1024;

    private final int entityId;
    private int hudX, hudY, hudW, hudH;
    /**
     * Only reset when negative, so a selection made earlier survives later widget rebuilds.
     */
    private int selectedHudSlot = -1; // -1 unset, 0 base, 1-3 forms

    public ChildEditMenuScreen(int entityId) { super(Component.m_237113_("NPC HUD")); this.entityId = entityId; }

    @Override protected void m_7856_() {
        // Rebuild all widgets for the current screen size.
        recalcHud();
        m_169413_();
        // Sent on every rebuild, with -1 as its number argument; drawRelationshipBar reads
        // RelationshipClientState for this same entity id.
        NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(this.entityId, "QUERY", -1));

        // Rectangles are in texture pixels; for example, with hudX 295 and hudW 1329, x 660
        // becomes 295 + round(660 × 1329/1536) = 866 on screen.
        addHotspot(660, 48, 150, 118, () -> open(new ChildStatsScreen(this, entityId)));   // Stats
        addHotspot(812, 48, 150, 118, () -> open(new VillagerSkillsScreen(this, entityId))); // Skills
        addHotspot(964, 48, 150, 118, () -> open(new VillagerFormsScreen(this, entityId))); // Forms
        addHotspot(1116, 48, 150, 118, () -> open(new VillagerInventoryScreen(this, entityId))); // Inventory
        addHotspot(1268, 48, 130, 118, () -> open(new VillagerBioScreen(this, entityId))); // Bio

        // Transform / revert buttons and the four form slots (base + three configured forms).
        addHotspot(1100, 390, 190, 54, this::transformSelectedForm);
        addHotspot(1300, 390, 190, 54, () -> command("base_form"));
        // Each slot square is 78 wide starting 94 apart, so its centre (1157, 1251, 1345, 1439)
        // matches the label and highlight centres used in drawFormSlots.
        addHotspot(1118, 244, 78, 78, () -> selectHudForm(0));
        addHotspot(1212, 244, 78, 78, () -> selectHudForm(1));
        addHotspot(1306, 244, 78, 78, () -> selectHudForm(2));
        addHotspot(1400, 244, 78, 78, () -> selectHudForm(3));
        // firstConfiguredSlot gives the first slot from 1 to 3 with a known form, or 0 (base) when
        // none is set or the villager is missing.
        if (selectedHudSlot < 0) selectedHudSlot = firstConfiguredSlot();

        // Bottom command bar: talk, interact, follow, stay.
        addHotspot(1080, 930, 110, 62, () -> open(new NpcTalkMenuScreen(this, entityId)));
        addHotspot(1194, 930, 100, 62, this::normalInteract);
        addHotspot(1296, 930, 105, 62, () -> command("follow"));
        addHotspot(1404, 930, 108, 62, () -> { command("stay"); m_7379_(); }); // Stay, then close the HUD.

        // The whole identity panel at the top left opens the appearance screen.
        addHotspot(22, 28, 620, 180, () -> open(new VillagerAppearanceScreen(this, entityId)));
        // Stat plus buttons; they currently only show a tooltip on hover.
        addStatPlus(390, 258, StatKind.HEALTH);
        addStatPlus(390, 311, StatKind.KI);
        addStatPlus(390, 364, StatKind.STAMINA);
        addStatPlus(390, 417, StatKind.STRENGTH);
        addStatPlus(390, 470, StatKind.SPEED);
        addStatPlus(390, 523, StatKind.DEFENSE);
        addStatPlus(390, 576, StatKind.ENERGY);
        addStatPlus(390, 629, StatKind.HUNGER);
        addStatPlus(390, 682, StatKind.THIRST);

        // Same call as the Stay hotspot makes after its command.
        addHotspot(1420, 18, 88, 92, this::m_7379_);
    }

    private void recalcHud() {
        // Fits the artwork into 88% of f_96543_ and 82% of f_96544_ with one scale, so the aspect
        // ratio holds, then centres it. For 1920 and 1080: maxW 1690, maxH 886, scale min(1.100,
        // 0.865) = 0.865, giving 1329×886 placed at (295, 97).
        int maxW = Math.max(1, Math.round(this.f_96543_ * 0.88f));
        int maxH = Math.max(1, Math.round(this.f_96544_ * 0.82f));
        double scale = Math.min(maxW / (double) TEX_W, maxH / (double) TEX_H);
        this.hudW = Math.max(1, (int) Math.round(TEX_W * scale));
        this.hudH = Math.max(1, (int) Math.round(TEX_H * scale));
        this.hudX = (this.f_96543_ - this.hudW) / 2;
        this.hudY = (this.f_96544_ - this.hudH) / 2;
    }

    /**
     * sx and sy scale and round before adding the offset; sw and sh never return less than 1, so
     * very small windows still get non-empty widgets and text boxes.
     */
    private int sx(int texX) { return this.hudX + Math.round(texX * (this.hudW / (float) TEX_W)); }
    private int sy(int texY) { return this.hudY + Math.round(texY * (this.hudH / (float) TEX_H)); }
    private int sw(int texW) { return Math.max(1, Math.round(texW * (this.hudW / (float) TEX_W))); }
    private int sh(int texH) { return Math.max(1, Math.round(texH * (this.hudH / (float) TEX_H))); }

    private void addHotspot(int x, int y, int w, int h, Runnable action) {
        // The label is empty because the artwork supplies the text; the button argument is ignored
        // and only the action runs.
        m_142416_(new HudHotspotButton(sx(x), sy(y), sw(w), sh(h), Component.m_237119_(), b -> action.run()));
    }
    private void addStatPlus(int x, int y, StatKind kind) {
        // A fixed 26×26 texture-pixel square whose press does nothing; it exists so the draw loop
        // can find it under the mouse and show a tooltip.
        m_142416_(new StatPlusButton(sx(x), sy(y), sw(26), sh(26), kind, b -> {}));
    }
    private void open(Screen screen) { Minecraft.m_91087_().m_91152_(screen); }
    private void normalInteract() {
        Minecraft mc = Minecraft.m_91087_(); Villager villager = villager();
        // Returns quietly if the player, the villager or f_91072_ is missing, so no command is
        // sent for an interaction that cannot happen.
        if (mc.f_91074_ == null || villager == null || mc.f_91072_ == null) return;
        // Tells the server this use is the plain one, which it then does not cancel.
        command("interact");
        mc.f_91072_.m_105226_(mc.f_91074_, villager, InteractionHand.MAIN_HAND);
        // Passes null to the same screen call that open uses.
        mc.m_91152_(null);
    }
    private void command(String action) { NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(this.entityId, action, "", "")); }
    private Villager villager() {
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91073_ == null) return null;
        // Null when no world is loaded or the id names a non-villager entity; every caller checks
        // for that.
        Entity e = mc.f_91073_.m_6815_(this.entityId); return e instanceof Villager v ? v : null;
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Skips the frame entirely if either field is still null.
        if (this.f_96541_ == null || this.f_96547_ == null) return;
        // Recomputed each frame so the artwork follows the current size, while hotspots keep the
        // positions from their last rebuild.
        recalcHud();
        g.m_280411_(HUD, this.hudX, this.hudY, this.hudW, this.hudH, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);
        Villager villager = villager();
        if (villager != null) {
            drawIdentity(g, villager); drawLiveState(g, villager); drawDynamicStatBars(g, villager); drawAttributeRadar(g, villager); drawRelationshipBar(g); drawFormSlots(g, villager); drawRaceGlow(g, villager); drawGeneticPercentages(g, villager); drawStatusEffectGlows(g, villager);
            // Entity preview anchored at texture (760, 790), never smaller than 18 pixels.
            int px = sx(760); int py = sy(790); int size = Math.max(18, sh(150));
            InventoryScreen.m_274545_(g, px, py, size, mouseX, mouseY, villager);
        }
        // Drawn even with no villager; the source is a 1024-square image squeezed to a square at
        // least 14 pixels wide.
        int dna = Math.max(14, sh(42));
        g.m_280411_(DNA, sx(1088), sy(475), dna, dna, 0, 0, 1024, 1024, 1024, 1024);
        // Widgets are drawn after the artwork and readouts so hotspot outlines sit on top, and the
        // tooltip comes last so nothing covers it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (villager != null) {
            for (GuiEventListener child : this.m_6702_()) {
                if (child instanceof StatPlusButton plus && plus.m_274382_()) {
                    List<Component> tooltip = tooltipFor(plus.kind, villager);
                    // The break sits outside the if, so the loop stops at the first hovered plus
                    // button even when its tooltip is empty.
                    if (!tooltip.isEmpty()) g.m_280666_(this.f_96547_, tooltip, mouseX, mouseY); break;
                }
            }
        }
    }

    private void drawIdentity(GuiGraphics g, Villager v) {
        String name = v.m_7755_().getString();
        String race = pretty(VillagerCharacterData.displayRace(v));
        String gender = pretty(VillagerCharacterData.get(v).getGender());
        String age = v.m_6162_() ? "Child" : "Adult";
        drawFit(g, name, 330, 78, 200, 0xFFEAF8FF);
        drawFit(g, race, 330, 111, 200, 0xFF77E9FF);
        drawFit(g, gender, 330, 145, 140, 0xFFF6C4FF);
        drawFit(g, age, 330, 178, 140, 0xFFEAF8FF);
        // Each identity line is squeezed into its width by drawFit instead of being cut off.
        drawFit(g, "Battle Power: " + VillagerStatsData.battlePower(VillagerStatsData.get(v)), 330, 211, 250, 0xFFFFD24A);
    }

    private List<Component> tooltipFor(StatKind kind, Villager v) {
        // Base is the max-health attribute's base value, or max health if the attribute is absent;
        // bonus is max minus base. Max 30 with base 20 shows "Bonus: +10".
        if (kind == StatKind.HEALTH) return statTooltip("Health", v.m_21223_(), v.m_21233_(), v.m_21051_(Attributes.f_22276_) == null ? v.m_21233_() : v.m_21051_(Attributes.f_22276_).m_22115_(), v.m_21233_() - (v.m_21051_(Attributes.f_22276_) == null ? v.m_21233_() : v.m_21051_(Attributes.f_22276_).m_22115_()));
        VillagerStatsData.Values s = VillagerStatsData.get(v);
        double current, cap, base, bonus; String label;
        switch (kind) {
            // These six stats assume a base of 5 and a cap of 9999, so bonus is simply the value
            // minus 5.
            case KI -> { label = "Ki"; current = s.kiPower(); cap = 9999; base = 5.0; bonus = current - base; }
            case STAMINA -> { label = "Stamina"; current = s.willpower(); cap = 9999; base = 5.0; bonus = current - base; }
            case STRENGTH -> { label = "Strength"; current = s.strength(); cap = 9999; base = 5.0; bonus = current - base; }
            case SPEED -> { label = "Speed"; current = s.speed(); cap = 9999; base = 5.0; bonus = current - base; }
            case DEFENSE -> { label = "Defense"; current = s.resistance(); cap = 9999; base = 5.0; bonus = current - base; }
            case ENERGY -> { label = "Energy"; current = s.energy(); cap = 9999; base = 5.0; bonus = current - base; }
            // Hunger is 100 minus the stored need, floored at 0: a stored 30 gives 70 current and
            // a bonus of -30. Thirst always reads full.
            case HUNGER -> { label = "Hunger"; current = Math.max(0, 100 - v.getPersistentData().m_128451_("dmz_ai_need_food")); cap = 100; base = 100; bonus = current - base; }
            case THIRST -> { label = "Thirst"; current = 100; cap = 100; base = 100; bonus = 0; }
            // Every other constant is handled above and HEALTH returns earlier; the default keeps
            // label and the numbers definitely assigned.
            default -> { return List.of(); }
        }
        return statTooltip(label, current, cap, base, bonus);
    }

    private List<Component> statTooltip(String name, double current, double cap, double base, double bonus) {
        // Five lines, with the cap shown both in the current line and as Max.
        return List.of(Component.m_237113_(name).m_130940_(ChatFormatting.AQUA),
                Component.m_237113_("Current: " + number(current) + " / " + number(cap)),
                Component.m_237113_("Max: " + number(cap)),
                Component.m_237113_("Base: " + number(base)),
                Component.m_237113_("Bonus: " + signedNumber(bonus)));
    }

    private static String number(double value) {
        // Rounds to one decimal and drops ".0" on whole results: 12.34 gives "12.3", 2.96 rounds
        // to 3.0 and gives "3". Locale.ROOT keeps the decimal point a dot.
        double rounded = Math.rint(value * 10.0D) / 10.0D;
        return rounded == Math.rint(rounded) ? Long.toString(Math.round(rounded)) : String.format(Locale.ROOT, "%.1f", rounded);
    }
    /**
     * Zero and positive values get an explicit "+", so 0 shows "+0"; negatives keep the minus from
     * number.
     */
    private static String signedNumber(double value) { return (value >= 0 ? "+" : "") + number(value); }

    private void drawLiveState(GuiGraphics g, Villager v) {
        String form = v.getPersistentData().m_128461_("dmz_active_form");
        // A blank stored form shows "Base Form"; otherwise underscores become spaces and the first
        // letter is capitalised.
        drawCenteredFit(g, form.isBlank() ? "Base Form" : pretty(form), 1290, 365, 320, 0xFFEAF8FF);
    }

    /**
     * Draws the nine stat bars. Health uses the villager's max health, hunger
     * and thirst use 100, and the other stats scale against at least 100.
     */
    private void drawDynamicStatBars(GuiGraphics g, Villager v) {
        VillagerStatsData.Values s = VillagerStatsData.get(v);
        double hungerCurrent = Math.max(0, 100 - v.getPersistentData().m_128451_("dmz_ai_need_food"));
        // Same order as StatKind and the plus buttons; the ninth entry, thirst, is fixed at 100.
        double[] current = {v.m_21223_(), s.kiPower(), s.willpower(), s.strength(), s.speed(), s.resistance(), s.energy(), hungerCurrent, 100.0};
        // Most stats scale against their own value once it passes 100: strength 40 fills 40/100,
        // while 250 shows 250/250 and a full bar.
        double[] max = {v.m_21233_(), Math.max(100, s.kiPower()), Math.max(100, s.willpower()), Math.max(100, s.strength()), Math.max(100, s.speed()), Math.max(100, s.resistance()), Math.max(100, s.energy()), 100.0, 100.0};
        int[] colours = {0xFFFF4B47, 0xFF27D9FF, 0xFFFFC928, 0xFF35CFFF, 0xFF54E67B, 0xFF62DC73, 0xFFFFD93A, 0xFFFF8C31, 0xFF1DDCFF};
        for (int i = 0; i < current.length; i++) {
            // Rows start at texture y 268 and step 55; the bar height never drops below 3 pixels.
            int x = sx(101), y = sy(268 + i * 55), w = sw(316), h = Math.max(3, sh(20));
            // Dividing by at least 1 avoids a zero or negative max; the fraction is clamped to
            // 0–1.
            double frac = Math.max(0, Math.min(1, current[i] / Math.max(1, max[i])));
            int fill = (int) Math.round(w * frac);
            // A translucent copy of the colour inset by 2, then the solid colour inset further;
            // when fill is tiny the right edge is clamped to the left, giving an empty rectangle.
            g.m_280509_(x + 2, y + 2, x + Math.max(2, fill - 2), y + h - 2, 0x55000000 | (colours[i] & 0x00FFFFFF));
            g.m_280509_(x + 3, y + 4, x + Math.max(3, fill - 3), y + h - 4, colours[i]);
            String label = number(current[i]) + " / " + number(max[i]);
            // 9 is the font line height
            g.m_280137_(this.f_96547_, label, x + w / 2, y + (h - 9) / 2, 0xFFFFFFFF);
        }
    }

    private void drawAttributeRadar(GuiGraphics g, Villager v) {
        VillagerStatsData.Values s = VillagerStatsData.get(v);
        // Axis order here differs from the bars: strength, defense, speed, ki, willpower, energy.
        double[] values = {s.strength(), s.resistance(), s.speed(), s.kiPower(), s.willpower(), s.energy()};
        // One shared cap, the largest value or 100, so the shape shows stats relative to the
        // strongest.
        double cap = 100; for (double value : values) cap = Math.max(cap, value);
        // The smaller of the scaled width and height keeps the hexagon round when the two scale
        // factors differ by rounding.
        int cx = sx(226), cy = sy(892), radius = Math.min(sw(67), sh(67));
        int[] px = new int[6], py = new int[6];
        for (int i = 0; i < 6; i++) {
            // Starts straight up at -π/2 and steps 60°; since screen y grows downward, the points
            // run clockwise.
            double angle = -Math.PI / 2 + i * Math.PI / 3.0;
            double length = radius * Math.max(0, Math.min(1, values[i] / cap));
            px[i] = cx + (int) Math.round(Math.cos(angle) * length); py[i] = cy + (int) Math.round(Math.sin(angle) * length);
            drawLine(g, cx, cy, px[i], py[i], 0x6645EFFF);
        }
        for (int i = 0; i < 6; i++) {
            // The modulo joins the last point back to the first, closing the hexagon.
            drawLine(g, px[i], py[i], px[(i + 1) % 6], py[(i + 1) % 6], 0xFF52F5FF);
            g.m_280509_(px[i] - 2, py[i] - 2, px[i] + 3, py[i] + 3, 0xFFB9FFFF);
        }
        g.m_280509_(cx - 2, cy - 2, cx + 3, cy + 3, 0xFFFFFFFF);
    }

    private void drawLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // Rotates the pose to the line's angle and fills a 2-pixel-tall rectangle along the
        // rotated x axis, rounding the length up; push and pop keep the rotation from leaking into
        // later drawing.
        double dx = x2 - x1, dy = y2 - y1; int length = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy));
        // Identical endpoints (a zero stat) draw nothing.
        if (length <= 0) return;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x1, y1, 0.0F); g.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        g.m_280509_(0, -1, length, 1, color); g.m_280168_().m_85849_();
    }

    private void drawRelationshipBar(GuiGraphics g) {
        RelationshipClientState.State r = RelationshipClientState.get(this.entityId);
        int x = sx(1083), y = sy(893), w = sw(295), h = Math.max(4, sh(24));
        // Fill uses the magnitude of hearts over 1000, clamped at full; -250 fills a quarter in
        // the red colour, and the label shows the raw signed value.
        double frac = Math.min(1.0, Math.abs(r.hearts()) / 1000.0); int fill = (int) Math.round(w * frac);
        int color = r.hearts() < 0 ? 0xFFFF3854 : 0xFFFF4FB5;
        g.m_280509_(x + 2, y + 2, x + Math.max(2, fill - 2), y + h - 2, 0x66000000 | (color & 0x00FFFFFF));
        g.m_280509_(x + 3, y + 5, x + Math.max(3, fill - 3), y + h - 5, color);
        g.m_280137_(this.f_96547_, r.hearts() + " / 1000", x + w / 2, y + (h - 9) / 2, 0xFFFFFFFF);
        drawCenteredFit(g, pretty(r.status()), 1444, 901, 76, r.hearts() < 0 ? 0xFFFF8795 : 0xFFEAF8FF);
    }

    /** Draws a pulsing glow in the effect's colour for up to six active status effects. */
    private void drawStatusEffectGlows(GuiGraphics g, Villager v) {
        int slot = 0;
        for (MobEffectInstance effect : v.m_21220_()) {
            // Only the first six effects in the collection's iteration order get a glow.
            if (slot >= 6) break;
            // Only the effect's RGB is kept; each layer below adds its own alpha.
            int color = effect.m_19544_().m_19484_() & 0x00FFFFFF;
            int cx = sx(1115 + slot * 68), cy = sy(786);
            int w = Math.max(7, sw(25)), h = Math.max(8, sh(30));
            // Each slot is phase-shifted by 0.8 radians so neighbouring glows do not pulse
            // together; one cycle lasts about 2π×145 ≈ 911 ms.
            double wave = (System.currentTimeMillis() / 145.0D) + slot * .8D;
            // Truncation yields 0 to 3 almost always, reaching 4 only at the exact peak.
            int pulse = (int) ((Math.sin(wave) + 1.0D) * 2.0D);
            g.m_280509_(cx - w, cy - h, cx + w, cy + h, 0x48000000 | color);
            for (int ring = 0; ring < 4; ring++) {
                int expand = ring + pulse;
                // Ring alphas fade 236, 188, 140, 92 as the rings grow outward.
                int alpha = (236 - ring * 48) << 24;
                g.m_280637_(cx - w - expand, cy - h - expand, w * 2 + expand * 2, h * 2 + expand * 2, alpha | color);
            }
            // A white inner outline, inset by one pixel, frames the coloured box.
            g.m_280637_(cx - w + 1, cy - h + 1, w * 2 - 2, h * 2 - 2, 0xEFFFFFFF);
            slot++;
        }

    }

    private void drawRaceGlow(GuiGraphics g, Villager v) {
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(v));
        // Slot numbers match the races array in drawGeneticPercentages, so the glow lands on that
        // race's column; unrecognised races fall to slot 0, the human column.
        int slot = switch (race) { case "saiyan" -> 1; case "namekian" -> 2; case "majin" -> 3; case "frostdemon" -> 4; case "bioandroid" -> 5; default -> 0; };
        int color = switch (race) { case "saiyan" -> 0xFFFFD52A; case "namekian" -> 0xFF62FF72; case "majin" -> 0xFFFF5CCF; case "frostdemon" -> 0xFFD9B6FF; case "bioandroid" -> 0xFF45F4FF; default -> 0xFFBDF7FF; };
        int cx = sx(1123 + slot * 69), cy = sy(622);
        int pulse = (int) ((Math.sin(System.currentTimeMillis() / 150.0D) + 1.0D) * 2.0D);
        int w = Math.max(8, sw(25)), h = Math.max(9, sh(31));
        int rgb = color & 0x00FFFFFF;
        g.m_280509_(cx - w, cy - h, cx + w, cy + h, 0x44000000 | rgb);
        for (int ring = 0; ring < 4; ring++) {
            int expand = ring + pulse;
            // Ring alphas fade 240, 196, 152, 108.
            g.m_280637_(cx - w - expand, cy - h - expand, w * 2 + expand * 2, h * 2 + expand * 2, ((240 - ring * 44) << 24) | rgb);
        }
        g.m_280637_(cx - w + 1, cy - h + 1, w * 2 - 2, h * 2 - 2, 0xEFFFFFFF);
    }

    private void drawGeneticPercentages(GuiGraphics g, Villager v) {
        String[] races = {"human", "saiyan", "namekian", "majin", "frostdemon", "bioandroid"};
        // Columns sit 69 texture pixels apart from 1123, the same x positions drawRaceGlow uses.
        for (int i = 0; i < races.length; i++) drawCenteredFit(g, VillagerCharacterData.geneticPercent(v, races[i]) + "%", 1123 + i * 69, 662, 55, 0xFFFFFFFF);
    }

    private void drawFormSlots(GuiGraphics g, Villager v) {
        drawCenteredFit(g, "BASE", 1157, 278, 66, 0xFFEAF8FF);
        for (int slot = 1; slot <= 3; slot++) {
            // "+" marks a slot with no recognised form.
            DmzFormCatalog.Entry entry = hudForm(v, slot); String label = entry == null ? "+" : entry.name();
            drawCenteredFit(g, label, 1157 + slot * 94, 278, 66, 0xFFEAF8FF);
        }
        // Uses selectedHudSlot directly as a column index, so it must already be 0 to 3, which the
        // rebuild guarantees.
        int selectedCenter = sx(1157 + selectedHudSlot * 94); int selectedY = sy(283);
        int halfW = Math.max(8, sw(42)), halfH = Math.max(8, sh(44));
        g.m_280637_(selectedCenter - halfW, selectedY - halfH, halfW * 2, halfH * 2, 0xFFFFFFFF);
        g.m_280637_(selectedCenter - halfW - 2, selectedY - halfH - 2, halfW * 2 + 4, halfH * 2 + 4, 0xFF55E9FF);
    }
    /**
     * Null when either the stored id or group is blank; otherwise whatever the catalog finds for
     * the displayed race, group and id.
     */
    private DmzFormCatalog.Entry hudForm(Villager v, int slot) { String id = VillagerTrainingData.hudForm(v, slot), group = VillagerTrainingData.hudGroup(v, slot); return id.isBlank() || group.isBlank() ? null : DmzFormCatalog.find(VillagerCharacterData.displayRace(v), group, id); }
    private int firstConfiguredSlot() { Villager v = villager(); if (v != null) for (int slot = 1; slot <= 3; slot++) if (hudForm(v, slot) != null) return slot; return 0; }
    /**
     * Clamped to 0–3. Choosing an empty form slot still selects it and opens the forms screen
     * aimed at that slot.
     */
    private void selectHudForm(int slot) { selectedHudSlot = Math.max(0, Math.min(3, slot)); Villager v=villager(); if(selectedHudSlot>0 && (v==null || hudForm(v,selectedHudSlot)==null)) open(new VillagerFormsScreen(this,this.entityId,selectedHudSlot)); }
    private void transformSelectedForm() {
        // Slot 0 sends the same command as the revert hotspot.
        if (selectedHudSlot == 0) { command("base_form"); return; }
        Villager v=villager(); DmzFormCatalog.Entry entry=v==null?null:hudForm(v,selectedHudSlot);
        if(entry==null){ open(new VillagerFormsScreen(this,this.entityId,selectedHudSlot)); return; }
        // Sends the catalog entry's id and group, not the stored strings.
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(this.entityId,"force_form",entry.id(),entry.group()));
    }

    private void drawFit(GuiGraphics g, String raw, int texX, int texY, int texMaxW, int color) {
        // Only shrinks, never enlarges: with a 0.865 ratio, a 200 max becomes 173 pixels, so
        // 200-pixel text scales to 0.865. Measuring at least 1 avoids dividing by zero for empty
        // text.
        String text = raw == null ? "" : raw; float scale = Math.min(1.0f, sw(texMaxW) / (float) Math.max(1, f_96547_.m_92895_(text)));
        // Push, translate, scale, draw at the origin, pop; the text is left-aligned and drawn
        // without shadow.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(sx(texX), sy(texY), 0.0f); g.m_280168_().m_85841_(scale, scale, 1.0f);
        g.m_280056_(this.f_96547_, text, 0, 0, color, false); g.m_280168_().m_85849_();
    }
    /**
     * Right-aligns unscaled text at the given texture x and draws it with shadow.
     */
    private void drawRight(GuiGraphics g, String text, int texRightX, int texY, int color) { int x = sx(texRightX) - this.f_96547_.m_92895_(text); g.m_280056_(this.f_96547_, text, x, sy(texY), color, true); }
    private void drawCenteredFit(GuiGraphics g, String raw, int texCenterX, int texY, int texMaxW, int color) {
        // Same shrink-to-fit rule as drawFit, but the text is centred on texCenterX.
        String text = raw == null ? "" : raw; float scale = Math.min(1.0f, sw(texMaxW) / (float) Math.max(1, f_96547_.m_92895_(text)));
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(sx(texCenterX), sy(texY), 0.0f); g.m_280168_().m_85841_(scale, scale, 1.0f);
        g.m_280137_(this.f_96547_, text, 0, 0, color); g.m_280168_().m_85849_();
    }
    /**
     * Null or blank gives "Unknown"; underscores become spaces and only the first letter is
     * raised, so "frost_demon" becomes "Frost demon".
     */
    private static String pretty(String value) { if (value == null || value.isBlank()) return "Unknown"; String clean = value.replace('_', ' '); return Character.toUpperCase(clean.charAt(0)) + clean.substring(1); }

    @Override public boolean m_7043_() { return false; }
    /**
     * Order matches the plus buttons top to bottom and the bar rows.
     */
    private enum StatKind { HEALTH, KI, STAMINA, STRENGTH, SPEED, DEFENSE, ENERGY, HUNGER, THIRST }

    private static final class StatPlusButton extends Button {
        /**
         * Lets the render loop choose the tooltip for the hovered button.
         */
        private final StatKind kind;
        private StatPlusButton(int x, int y, int w, int h, StatKind kind, Button.OnPress action) { super(x, y, w, h, Component.m_237113_("+"), action, Button.f_252438_); this.kind = kind; }
        @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Hovering brightens the border, the fill and the plus sign.
            int border = m_198029_() ? 0xFFFFFFFF : 0xFF55E9FF; int fill = m_198029_() ? 0xE02B4E73 : 0xC0102740;
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), fill);
            g.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), border);
            // 8 is used as the glyph height when centring the plus sign vertically.
            g.m_280137_(Minecraft.m_91087_().f_91062_, "+", m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2, m_198029_() ? 0xFFFFFFFF : 0xFF8FF5FF);
        }
    }

    /** Invisible button over the artwork; it only draws an outline while hovered. */
    private static final class HudHotspotButton extends Button {
        private HudHotspotButton(int x, int y, int w, int h, Component text, Button.OnPress action) { super(x, y, w, h, text, action, Button.f_252438_); }
        @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Nothing is drawn unless hovered, so the artwork underneath shows through.
            if (!m_198029_()) return;
            g.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), 0xCC55E9FF);
            g.m_280637_(m_252754_() + 1, m_252907_() + 1, Math.max(1, m_5711_() - 2), Math.max(1, m_93694_() - 2), 0x885D7CFF);
        }
    }
}
