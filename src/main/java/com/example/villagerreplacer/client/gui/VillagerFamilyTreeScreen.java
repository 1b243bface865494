/*
 * Draws a three-column family view for one villager, looked up by entity id: ancestors, the
 * villager with its recorded parent names, and offspring. Parent names come from the villager's
 * saved data. Grandparent names need the parent entities themselves, found by scanning the client
 * level's entities for the stored UUIDs. Children and grandchildren are found by scanning for
 * villagers whose stored father or mother UUID matches. Everything is recomputed each frame, so
 * only entities loaded on the client appear.
 */
package com.example.villagerreplacer.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerFamilyTreeScreen extends Screen {
    /**
     * The same persistent-data keys the bio screen reads for parent UUIDs and names.
     */
    private static final String FATHER_ID = "dmz_father_uuid";
    private static final String FATHER_NAME = "dmz_father_name";
    private static final String MOTHER_ID = "dmz_mother_uuid";
    private static final String MOTHER_NAME = "dmz_mother_name";

    private final Screen parent;
    private final int entityId;

    public VillagerFamilyTreeScreen(Screen parent, int entityId) {
        super(Component.m_237113_("Family Tree"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        // BACK is 70 px wide, centered horizontally, 30 px above the bottom edge.
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> Minecraft.m_91087_().m_91152_(parent))
                .bounds(f_96543_ / 2 - 35, f_96544_ - 30, 70, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        int x = 18;
        int y = 14;
        int w = f_96543_ - 36;
        // The frame is inset 18 px on each side and 14 px from the top, and its bottom lands at
        // f_96544_ - 38, leaving room for the BACK button below it.
        int h = f_96544_ - 52;
        g.m_280509_(x, y, x + w, y + h, 0xE407111D);
        g.m_280637_(x, y, w, h, 0xFF55E9FF);
        g.m_280637_(x + 3, y + 3, w - 6, h - 6, 0xFFB75CFF);

        Villager focus = villager();
        if (focus == null) {
            g.m_280137_(f_96547_, "NPC is no longer available", f_96543_ / 2, f_96544_ / 2, 0xFFFF7777);
            super.m_88315_(g, mouseX, mouseY, partialTick);
            return;
        }
        g.m_280137_(f_96547_, "FAMILY TREE", f_96543_ / 2, y + 12, 0xFFFFD24A);
        g.m_280137_(f_96547_, focus.m_7755_().getString() + "'s living and recorded family",
                f_96543_ / 2, y + 25, 0xFF9BA7B7);

        Villager father = relative(focus, FATHER_ID);
        Villager mother = relative(focus, MOTHER_ID);
        int colGap = 8;
        // Three equal columns share the frame width less 8 px padding per side and two 8 px gaps:
        // with w 818, (818 - 16 - 16) / 3 = 262.
        int colW = (w - 16 - colGap * 2) / 3;
        int left = x + 8;
        int mid = left + colW + colGap;
        int right = mid + colW + colGap;
        int top = y + 45;
        // Each column starts 45 px below the frame top and is h - 58 high, ending 13 px above the
        // frame's bottom.
        panel(g, left, top, colW, h - 58, "ANCESTORS", ancestors(father, mother));
        List<String> center = new ArrayList<>();
        center.add("Father: " + savedName(focus, FATHER_NAME));
        center.add("Mother: " + savedName(focus, MOTHER_NAME));
        center.add("");
        center.add("SELECTED NPC");
        center.add(focus.m_7755_().getString());
        center.add("Race: " + pretty(focus.getPersistentData().m_128461_("dmz_race")));
        center.add(focus.m_6162_() ? "Child" : "Adult");
        panel(g, mid, top, colW, h - 58, "PARENTS / NPC", center);
        panel(g, right, top, colW, h - 58, "OFFSPRING", descendants(focus));
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    // grandparent names come from the parents' saved records, so parents must be loaded nearby
    private List<String> ancestors(Villager father, Villager mother) {
        List<String> out = new ArrayList<>();
        out.add("PATERNAL GRANDPARENTS");
        out.add("Grandpa: " + (father == null ? "Unknown" : savedName(father, FATHER_NAME)));
        out.add("Grandma: " + (father == null ? "Unknown" : savedName(father, MOTHER_NAME)));
        out.add("");
        out.add("MATERNAL GRANDPARENTS");
        out.add("Grandpa: " + (mother == null ? "Unknown" : savedName(mother, FATHER_NAME)));
        out.add("Grandma: " + (mother == null ? "Unknown" : savedName(mother, MOTHER_NAME)));
        return out;
    }

    /**
     * Lists two generations: each child is followed by its own children, indented. A villager is
     * added once per scan even if both parent UUIDs match. Each child triggers one more full
     * entity scan.
     */
    private List<String> descendants(Villager focus) {
        List<Villager> children = childrenOf(focus.m_20148_());
        List<String> out = new ArrayList<>();
        if (children.isEmpty()) {
            out.add("No recorded offspring");
        }
        for (Villager child : children) {
            out.add((child.m_6162_() ? "Child: " : "Adult child: ") + child.m_7755_().getString());
            List<Villager> grandchildren = childrenOf(child.m_20148_());
            for (Villager grandchild : grandchildren) {
                out.add("  Grandchild: " + grandchild.m_7755_().getString());
            }
        }
        return out;
    }

    /**
     * Rows are 13 px apart starting 23 px below the title. Rows that would cross 8 px above the
     * bottom are dropped. Blank strings still take a row as spacers. Headings are picked out by
     * their text and drawn gold.
     */
    private void panel(GuiGraphics g, int x, int y, int w, int h, String title, List<String> lines) {
        g.m_280509_(x, y, x + w, y + h, 0xB30A1725);
        g.m_280637_(x, y, w, h, 0xAA55E9FF);
        g.m_280137_(f_96547_, title, x + w / 2, y + 7, 0xFF77E9FF);
        int ty = y + 23;
        int max = y + h - 8;
        for (String line : lines) {
            if (ty + 9 > max) {
                break;
            }
            fitted(g, line, x + 7, ty, w - 14,
                    line.endsWith("GRANDPARENTS") || line.equals("SELECTED NPC") ? 0xFFFFD24A : 0xFFF1F4F8);
            ty += 9 + 4;
        }
    }

    /**
     * Same shrink-only fitting as the bio screen: s = min(1, maxW / width), with the width floored
     * at 1.
     */
    private void fitted(GuiGraphics g, String text, int x, int y, int maxW, int color) {
        int tw = Math.max(1, f_96547_.m_92895_(text));
        float s = Math.min(1f, maxW / (float) tw);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(s, s, 1f);
        g.m_280056_(f_96547_, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Returns an empty list when there is no level, so a missing level shows as "No recorded
     * offspring".
     */
    private List<Villager> childrenOf(UUID id) {
        List<Villager> out = new ArrayList<>();
        if (f_96541_ == null || f_96541_.f_91073_ == null) {
            return out;
        }
        for (Entity e : f_96541_.f_91073_.m_104735_()) {
            if (e instanceof Villager v && isParent(v, id)) {
                out.add(v);
            }
        }
        return out;
    }

    private boolean isParent(Villager child, UUID id) {
        // && binds tighter than ||, so each parent key is checked for presence before its UUID is
        // compared.
        return child.getPersistentData().m_128403_(FATHER_ID)
                && id.equals(child.getPersistentData().m_128342_(FATHER_ID))
                || child.getPersistentData().m_128403_(MOTHER_ID)
                && id.equals(child.getPersistentData().m_128342_(MOTHER_ID));
    }

    /**
     * Returns null when the key is absent or no loaded villager has that UUID; ancestors() then
     * shows "Unknown" for both grandparents on that side.
     */
    private Villager relative(Villager child, String key) {
        if (!child.getPersistentData().m_128403_(key) || f_96541_ == null || f_96541_.f_91073_ == null) {
            return null;
        }
        UUID id = child.getPersistentData().m_128342_(key);
        for (Entity e : f_96541_.f_91073_.m_104735_()) {
            if (e instanceof Villager v && id.equals(v.m_20148_())) {
                return v;
            }
        }
        return null;
    }

    private String savedName(Villager v, String key) {
        String name = v.getPersistentData().m_128461_(key);
        // A blank saved name reads as "Unknown".
        return name.isBlank() ? "Unknown" : name;
    }

    private Villager villager() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) {
            return null;
        }
        Entity e = f_96541_.f_91073_.m_6815_(entityId);
        return e instanceof Villager v ? v : null;
    }

    private static String pretty(String s) {
        if (s == null || s.isBlank()) {
            return "Unknown";
        }
        s = s.replace('_', ' ').replace('-', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Override
    public void m_7379_() {
        // Goes back to the parent screen, the same target as BACK.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
