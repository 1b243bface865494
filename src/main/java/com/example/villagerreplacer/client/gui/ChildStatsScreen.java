/*
 * Lets the player spread training points across a villager's 17 stats, two stats per page, and
 * send the result to the server. The constructor takes a snapshot of the stats and effective
 * training points from the client-side villager, or defaults when it cannot be found. Every button
 * action changes local state and then calls m_7856_ again, which clears the widgets and rebuilds
 * them for the current page. change moves one point at a time between a stat and the pool. save
 * sends the race and all 17 values in an UpdateChildDataPacket and returns to the parent screen.
 * Rendering repeats the layout math from m_7856_ so each card lines up with its buttons.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.UpdateChildDataPacket;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class ChildStatsScreen extends Screen {
    private static final ResourceLocation STATS_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/npc_stats.png");
    private static final int TEX_W = 1536;
    private static final int TEX_H = 864;
    private final Screen parent;
    private final int entityId;
    /**
     * Slot order matches NAMES, SHORT, DESC and the accent colors, indices 0 to 16.
     */
    private final int[] values = new int[17];
    private int page = 0;
    private int trainingPoints;
    /**
     * The pool size and stat total at open time, which RESET uses to work out the refund.
     */
    private int originalTotal;
    private int originalTP;

    /**
     * Per-stat cap, and the value RESET gives every stat.
     */
    private static final int MAX = 9999;
    private static final int DEFAULT = 5;
    private static final String[] NAMES = {
            "Strength","Strike Power","Resistance","Vitality",
            "Ki Power","Energy","Speed","Dexterity",
            "Accuracy","Evasion","Crit","Crit Damage",
            "Willpower","Flight","Ki Control","Ki Damage","Ki Defense"
    };
    private static final String[] SHORT = {"STR","ATK","RES","VIT","KI","ENG","SPD","DEX","ACC","EVA","CRT","CRD","WIL","FLY","KIC","KID","KDF"};
    private static final String[] DESC = {
            "Physical force and melee damage.",
            "Martial attack and combo power.",
            "Reduces incoming physical damage.",
            "Health and survivability.",
            "Raw power behind Ki techniques.",
            "Ki capacity and sustain.",
            "Ground movement and chase speed.",
            "Reaction and attack timing.",
            "Hit consistency and ranged aim.",
            "Chance to avoid attacks.",
            "Critical-hit chance.",
            "Critical-hit damage bonus.",
            "Stagger, knockback and focus resistance.",
            "Air movement and flight speed.",
            "Ki efficiency and cooldown control.",
            "Ki technique damage.",
            "Reduces incoming Ki damage."
    };

    public ChildStatsScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Statistics"));
        this.parent = parent;
        this.entityId = entityId;
        Villager v = villager();
        if (v != null) {
            VillagerStatsData.Values s = VillagerStatsData.get(v);
            values[0]=s.strength(); values[1]=s.strikePower(); values[2]=s.resistance(); values[3]=s.vitality();
            values[4]=s.kiPower(); values[5]=s.energy(); values[6]=s.speed(); values[7]=s.dexterity();
            values[8]=s.accuracy(); values[9]=s.evasion(); values[10]=s.crit(); values[11]=s.critDamage();
            values[12]=s.willpower(); values[13]=s.flight(); values[14]=s.kiControl(); values[15]=s.kiDamage(); values[16]=s.kiDefense();
            trainingPoints = VillagerTPData.getEffective(v, Minecraft.m_91087_().f_91074_);
            originalTotal = s.total();
            originalTP = trainingPoints;
        } else {
            // Fallback when the villager is not found: 17 stats at 5 each make the 85 stored as
            // the original total.
            Arrays.fill(values, DEFAULT);
            trainingPoints = 100;
            originalTotal = 85;
            originalTP = trainingPoints;
        }
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        int panelW = Math.min(900, this.f_96543_ - 16);
        int panelH = Math.min(this.f_96544_ - 16, Math.round(panelW * 0.5625f));
        int px = (this.f_96543_ - panelW) / 2;
        int py = (this.f_96544_ - panelH) / 2;
        int leftX = px + Math.round(panelW * 0.35f);
        int rightX = px + Math.round(panelW * 0.66f);
        int cardW = Math.round(panelW * 0.28f);
        int cardH = Math.round(panelH * 0.25f);
        // Each page shows stats first and first + 1; the last page (page 8, first 16) has only a
        // left card because there are 17 stats.
        int first = page * 2;
        if (first < values.length) addStatButtons(first, leftX, py + Math.round(panelH * 0.30f), cardW, cardH);
        if (first + 1 < values.length) addStatButtons(first + 1, rightX, py + Math.round(panelH * 0.30f), cardW, cardH);
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("◀"), b -> { if (page > 0) { page--; m_7856_(); } }).bounds(px + 14, py + panelH - 28, 30, 20).build());
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("▶"), b -> { if (page < pageCount() - 1) { page++; m_7856_(); } }).bounds(px + 48, py + panelH - 28, 30, 20).build());
        // Refunds everything above the defaults, clamped to 0..999999. Example: original TP 10 and
        // total 120 give 10 + 120 - 85 = 45 points.
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("RESET"), b -> { Arrays.fill(values, DEFAULT); trainingPoints = Math.max(0, Math.min(999999, originalTP + originalTotal - (17*DEFAULT))); m_7856_(); }).bounds(px + 84, py + panelH - 28, 72, 20).build());
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("SAVE"), b -> save()).bounds(this.f_96543_ / 2 - 36, py + panelH - 28, 72, 20).build());
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> Minecraft.m_91087_().m_91152_(parent)).bounds(px + panelW - 76, py + panelH - 28, 62, 20).build());
    }

    /**
     * Rounds up: (17 + 1) / 2 = 9 pages.
     */
    private int pageCount() { return (values.length + 1) / 2; }

    private void addStatButtons(int index, int x, int y, int w, int h) {
        // The minus and plus buttons sit in the bottom-right corner of the card drawn for the same
        // index.
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("−"), b -> change(index, -1)).bounds(x + w - 48, y + h - 28, 20, 20).build());
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("+"), b -> change(index, +1)).bounds(x + w - 24, y + h - 28, 20, 20).build());
    }

    /**
     * Each click moves exactly one point. Raising needs a spare training point and stops at MAX;
     * lowering stops at 0 and refunds one.
     */
    private void change(int index, int delta) {
        if (delta > 0) {
            if (trainingPoints <= 0 || values[index] >= MAX) return;
            values[index] = Math.min(MAX, values[index] + 1);
            trainingPoints--;
        } else if (values[index] > 0) {
            values[index]--; trainingPoints++;
        }
        m_7856_();
    }

    private void save() {
        Villager v = villager();
        // If the villager is gone, nothing is sent and the screen simply closes.
        if (v == null) { Minecraft.m_91087_().m_91152_(parent); return; }
        String race = v.getPersistentData().m_128461_("dmz_race");
        // Race comes from the synced dmz_race key, then from character data, and finally defaults
        // to "human".
        if (race.isBlank()) race = VillagerCharacterData.get(v).getRaceName();
        if (race == null || race.isBlank()) race = "human";
        NetworkHandler.CHANNEL.sendToServer(new UpdateChildDataPacket(entityId, race,
                values[0],values[1],values[2],values[3],values[4],values[5],values[6],values[7],
                values[8],values[9],values[10],values[11],values[12],values[13],values[14],values[15],values[16]));
        Minecraft.m_91087_().m_91152_(parent);
    }

    private Villager villager() {
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        Entity e = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        return e instanceof Villager v ? v : null;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, this.f_96543_, this.f_96544_);
        int panelW = Math.min(900, this.f_96543_ - 16);
        int panelH = Math.min(this.f_96544_ - 16, Math.round(panelW * 0.5625f));
        int px = (this.f_96543_ - panelW) / 2;
        int py = (this.f_96544_ - panelH) / 2;
        g.m_280411_(STATS_TEXTURE, px, py, panelW, panelH, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);
        g.m_280137_(this.f_96547_, "NPC STATISTICS", this.f_96543_ / 2, py + 12, 0xFFF1F4F8);
        g.m_280137_(this.f_96547_, "Page " + (page + 1) + " / " + pageCount() + "  •  Two stats per page", this.f_96543_ / 2, py + 30, 0xFF9BA7B7);
        g.m_280488_(this.f_96547_, "BP: " + battlePower(), px + 14, py + 30, 0xFFFFD24A);
        g.m_280488_(this.f_96547_, "TP: " + trainingPoints, px + panelW - 58, py + 12, 0xFFFFD24A);
        int first = page * 2;
        if (first < values.length) drawCard(g, px + Math.round(panelW * 0.35f), py + Math.round(panelH * 0.30f), Math.round(panelW * 0.28f), Math.round(panelH * 0.25f), first);
        if (first + 1 < values.length) drawCard(g, px + Math.round(panelW * 0.66f), py + Math.round(panelH * 0.30f), Math.round(panelW * 0.28f), Math.round(panelH * 0.25f), first + 1);
        for (Renderable r : this.f_169369_) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void drawCard(GuiGraphics g, int x, int y, int w, int h, int index) {
        int color = accent(index);
        NpcGuiTheme.section(g, x, y, w, h, color);
        g.m_280488_(this.f_96547_, SHORT[index], x + 12, y + 10, color);
        g.m_280488_(this.f_96547_, NAMES[index], x + 54, y + 9, 0xFFF1F4F8);
        g.m_280488_(this.f_96547_, Integer.toString(values[index]), x + 54, y + 28, 0xFFFFD24A);
        g.m_280488_(this.f_96547_, "/ " + MAX, x + 88, y + 28, 0xFF9BA7B7);
        g.m_280488_(this.f_96547_, DESC[index], x + 12, y + 49, 0xFF9BA7B7);
        drawBar(g, x + 12, y + h - 15, w - 24, 6, values[index] / (double)MAX, color);
    }

    private int accent(int index) {
        int[] colors = {0xFFFF6B6B,0xFFFFB34D,0xFF7ED6FF,0xFF7CFFB2,0xFFB99CFF,0xFF55D6FF,0xFFFFFF66,0xFFFF8FB3,0xFF7FAAFF,0xFFB8A7FF,0xFFFFD24A,0xFFFFA15C,0xFF8CE0C4,0xFF6BE7FF,0xFF8CC8FF,0xFFFF72D2,0xFF7BC7FF};
        // There are 17 colors, one per stat; the modulo keeps any index inside the array.
        return colors[index % colors.length];
    }

    /**
     * Battle power is the plain sum of all stats, never below 1.
     */
    private int battlePower() {
        int sum = 0;
        for (int value : values) sum += value;
        return Math.max(1, sum);
    }

    private void drawBar(GuiGraphics g, int x, int y, int w, int h, double ratio, int color) {
        // The ratio is clamped to 0..1, and the fill leaves a 1-pixel border. Example: w = 100 and
        // ratio = 0.5 give a fill of 49.
        ratio = Math.max(0, Math.min(1, ratio));
        g.m_280509_(x, y, x + w, y + h, 0xFF292F39);
        int fill = (int)Math.round((w - 2) * ratio);
        if (fill > 0) g.m_280509_(x + 1, y + 1, x + 1 + fill, y + h - 1, color);
    }

    @Override
    public boolean m_7043_() { return false; }
}
