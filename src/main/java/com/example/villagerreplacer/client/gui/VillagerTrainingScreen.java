/*
 * Shows an NPC villager's skills or forms in pages of three rows and turns button presses into
 * packets for the server. Two fields, the tab flag and the page index, decide what gets built and
 * drawn. Every action reopens a fresh copy of the screen with the same parent, entity id, tab and
 * page, and the button setup runs again on it. Each query finds the villager again by entity id,
 * so a missing villager yields empty lists and 0 TP. The draw method writes each row's text, while
 * the setup method creates that row's buttons.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.TrainVillagerPacket;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

/** GUI for an NPC's trained DMZ/Dragon Ball forms and unlocked skills. */
public final class VillagerTrainingScreen extends Screen {
    private final Screen parent;
    private final int entityId;
    /**
     * Selects the tab: false for skills, true for forms; each tab button resets listPage to 0 so a
     * page index from one list never carries into the other.
     */
    private boolean forms;
    /**
     * Zero-based page index; page n covers list indices n*3 to n*3+2.
     */
    private int listPage;
    // Preset skills: id, name, description, power, ki cost, cooldown, TP cost.
    private static final String[][] SKILLS = {{"ki_blast", "Ki Blast", "Basic ranged ki attack", "10", "5", "20", "5"},
            {"ki_wave", "Ki Wave", "Focused beam technique", "30", "15", "60", "8"},
            {"galick_gun", "Galick Gun", "Heavy purple beam", "42", "22", "75", "12"},
            {"masenko", "Masenko", "Fast focused beam", "38", "18", "65", "10"},
            {"kamehameha", "Kamehameha", "Signature full-power wave", "55", "28", "95", "15"},
            {"final_flash", "Final Flash", "Massive piercing wave", "70", "36", "120", "20"},
            {"big_bang_attack", "Big Bang Attack", "Dense explosive blast", "48", "24", "85", "14"},
            {"special_beam_cannon", "Special Beam Cannon", "High-power precision shot", "60", "30", "105", "18"},
            {"destructo_disc", "Destructo Disc", "Sharp high-speed ki projectile", "45", "22", "80", "13"},
            {"spirit_bomb", "Spirit Bomb", "Slow devastating energy attack", "90", "50", "150", "25"},
            {"ki_boost", "Ki Boost", "Temporarily increases Ki attack power", "18", "12", "100", "8"},
            {"ki_protection", "Ki Protection", "Reinforces defense with Ki", "16", "10", "100", "8"},
            {"ki_sense", "Ki Sense", "Improves target detection and awareness", "0", "4", "40", "6"},
            {"dragon_fist", "Dragon Fist", "High-power rushing fighting technique", "65", "18", "120", "18"},
            {"super_god_fist", "Super God Fist", "Fast divine-impact fighting technique", "58", "14", "95", "16"},
            {"oozaru_fist", "Oozaru Fist", "Brutal rising great-ape technique", "72", "22", "135", "20"},
            {"afterimage", "Afterimage", "Quick movement technique", "0", "10", "80", "6"},
            {"guard", "Ki Guard", "Reinforces the body with ki", "15", "8", "50", "6"}};

    /**
     * Opens on the skills tab.
     */
    public VillagerTrainingScreen(Screen parent, int entityId) { this(parent, entityId, false); }
    public VillagerTrainingScreen(Screen parent, int entityId, boolean forms) {
        super(Component.m_237113_("Skills & Forms"));
        this.parent = parent;
        this.entityId = entityId;
        this.forms = forms;
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        int cx = this.f_96543_ / 2;

        // Exactly two tabs: SKILLS and FORMS.
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("SKILLS"), b -> {
            forms = false; listPage = 0; rebuild();
        }).bounds(cx - 135, 34, 125, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("FORMS"), b -> {
            forms = true; listPage = 0; rebuild();
        }).bounds(cx + 10, 34, 125, 20).build());

        m_142416_(NpcGuiTheme.builder(Component.m_237113_("FOLLOW ME"), b -> command("follow"))
                .bounds(cx - 240, 34, 90, 18).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("STAY HERE"), b -> command("stay"))
                .bounds(cx + 150, 34, 90, 18).build());

        // Only the current tab's rows and pager are built, so the FORM DOWN button exists only on
        // the forms tab.
        if (!forms) buildSkills(cx); else buildForms(cx);

        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> Minecraft.m_91087_().m_91152_(parent))
                .bounds(cx - 45, this.f_96544_ - 22, 90, 18).build());
    }

    private void buildSkills(int cx) {
        List<VillagerTrainingData.Skill> owned = ownedSkills();
        List<String[]> presets = missingPresets();
        // Owned skills fill the first indices and missing presets follow. Example: with 2 owned
        // and page 1, start is 3, and index 3 maps to presets.get(1).
        int start = listPage * 3;
        int end = Math.min(owned.size() + presets.size(), start + 3);
        for (int i = start; i < end; i++) {
            int y = 68 + (i - start) * 52;
            // A null preset marks an owned skill, whose button only reads UNLOCKED and does
            // nothing when pressed.
            String[] s = i < owned.size() ? null : presets.get(i - owned.size());
            m_142416_(NpcGuiTheme.builder(Component.m_237113_(s == null ? "UNLOCKED" : "Teach • " + s[6] + " TP"), b -> {
                if (s != null) teachPreset(s);
            }).bounds(cx + 45, y, 150, 20).build());
        }
        // The page count covers both lists together, matching the index range used above.
        addPager(cx, owned.size() + presets.size());
    }

    private void buildForms(int cx) {
        List<DmzFormCatalog.Entry> entries = formsForNpc();
        int start = listPage * 3;
        int end = Math.min(entries.size(), start + 3);
        for (int i = start; i < end; i++) {
            DmzFormCatalog.Entry f = entries.get(i);
            int y = 68 + (i - start) * 52;
            // formsForNpc keeps only forms the villager has, so this label is normally ACTIVE or
            // USE.
            boolean owned = learnedForm(f);
            boolean active = activeForm(f);
            String action = active ? "ACTIVE" : owned ? "USE" : "Buy • " + f.cost() + " TP";
            m_142416_(NpcGuiTheme.builder(Component.m_237113_(action), b -> formAction(f))
                    .bounds(cx + 15, y, 105, 20).build());
            m_142416_(NpcGuiTheme.builder(Component.m_237113_("FORCE"), b -> forceForm(f))
                    .bounds(cx + 125, y, 78, 20).build());
            // Three HUD shortcut buttons attached to this bought form. Only owned forms assign.
            for (int slot = 1; slot <= 3; slot++) {
                // Copies the loop counter into an effectively final local so the lambda can
                // capture it.
                int targetSlot = slot;
                m_142416_(NpcGuiTheme.builder(Component.m_237113_("S" + slot), b -> assignHudSlot(targetSlot, f))
                        .bounds(cx + 15 + (slot - 1) * 38, y + 24, 34, 18).build());
            }
        }
        addPager(cx, entries.size());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("FORM DOWN"), b -> {
            // Empty id and group strings go with the base_form command, since it targets no
            // specific form.
            NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "base_form", "", ""));
            rebuild();
        }).bounds(cx - 45, this.f_96544_ - 42, 90, 18).build());
    }

    private void addPager(int cx, int count) {
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("◀"), b -> {
            if (listPage > 0) { listPage--; rebuild(); }
        }).bounds(cx - 135, this.f_96544_ - 42, 28, 18).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("▶"), b -> {
            // Steps forward only while a later page still has items. Example: with count 7 on page
            // 1, 6 < 7 moves to page 2, and on page 2, 9 < 7 stops.
            if ((listPage + 1) * 3 < count) { listPage++; rebuild(); }
        }).bounds(cx - 102, this.f_96544_ - 42, 28, 18).build());
    }

    private List<DmzFormCatalog.Entry> formsForNpc() {
        Villager v = villager();
        if (v == null) return List.of();
        ArrayList<DmzFormCatalog.Entry> owned = new ArrayList<>();
        // Catalog entries come from the race string in the villager's persistent data and are
        // filtered to the forms hasForm reports.
        for (DmzFormCatalog.Entry entry : DmzFormCatalog.forRace(v.getPersistentData().m_128461_("dmz_race")))
            if (VillagerTrainingData.hasForm(v, entry.group(), entry.id())) owned.add(entry);
        return owned;
    }

    private List<VillagerTrainingData.Skill> ownedSkills() {
        Villager v = villager();
        return v == null ? List.of() : VillagerTrainingData.skills(v);
    }

    /** The preset skills the NPC has not learned, listed after its own. */
    private List<String[]> missingPresets() {
        ArrayList<String[]> missing = new ArrayList<>();
        // Matches by the id in column 0, so a preset drops out of this list once the villager has
        // a skill with that id.
        for (String[] s : SKILLS) if (!learnedSkill(s[0])) missing.add(s);
        return missing;
    }

    private void teachPreset(String[] s) {
        if (learnedSkill(s[0])) return; // no repeated TP spending
        // Column 6 holds the TP cost. It and columns 3 to 5 go through Integer.parseInt, so they
        // must stay decimal integers or a NumberFormatException is thrown.
        int cost = Integer.parseInt(s[6]);
        // The client checks affordability before sending; if TP is short the press does nothing
        // and the screen is not rebuilt.
        if (tp() < cost) return;
        NetworkHandler.CHANNEL.sendToServer(new TrainVillagerPacket(entityId, "skill", "",
                s[0], s[1], s[2], Integer.parseInt(s[3]), Integer.parseInt(s[4]), Integer.parseInt(s[5]), cost));
        rebuild();
    }

    private void forceForm(DmzFormCatalog.Entry f) {
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "force_form", f.id(), f.group()));
        rebuild();
    }

    private void assignHudSlot(int slot, DmzFormCatalog.Entry f) {
        // Prevent assigning a form the NPC has not already bought.
        if (!learnedForm(f)) return;
        // The slot number becomes part of the command string, giving assign_form_slot_1 to
        // assign_form_slot_3.
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "assign_form_slot_" + slot, f.id(), f.group()));
        rebuild();
    }

    /**
     * Sends a plain command with empty id and group and does not rebuild the screen.
     */
    private void command(String command) {
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, command, "", ""));
    }

    private void formAction(DmzFormCatalog.Entry f) {
        // If the form is not held, a purchase is sent at the catalog cost; if it is held,
        // activation is sent with zero cost.
        if (!learnedForm(f)) {
            if (tp() < f.cost()) return;
            NetworkHandler.CHANNEL.sendToServer(new TrainVillagerPacket(entityId, "form", f.group(), f.id(),
                    f.name(), "DMZ " + f.group() + " form", 0, 0, 0, f.cost()));
        } else {
            NetworkHandler.CHANNEL.sendToServer(new TrainVillagerPacket(entityId, "activate_form", f.group(), f.id(), f.name(), "", 0, 0, 0, 0));
        }
        rebuild();
    }

    private boolean learnedForm(DmzFormCatalog.Entry f) {
        Villager v = villager();
        return v != null && VillagerTrainingData.hasForm(v, f.group(), f.id());
    }

    private boolean activeForm(DmzFormCatalog.Entry f) {
        Villager v = villager();
        if (v == null) return false;
        // An entry is active only when its id and group both match the stored active-form strings,
        // compared without regard to case.
        return f.id().equalsIgnoreCase(v.getPersistentData().m_128461_("dmz_active_form"))
                && f.group().equalsIgnoreCase(v.getPersistentData().m_128461_("dmz_active_form_group"));
    }

    private Villager villager() {
        // Returns null when there is no f_91073_ or when the entity with this id is not a
        // Villager.
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        Entity e = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        return e instanceof Villager v ? v : null;
    }

    private void rebuild() {
        // The two-argument constructor always starts on skills page 0, so the tab and page are
        // copied onto the new screen before it is opened.
        VillagerTrainingScreen next = new VillagerTrainingScreen(parent, entityId);
        next.forms = forms;
        next.listPage = listPage;
        Minecraft.m_91087_().m_91152_(next);
    }

    private boolean learnedSkill(String id) {
        Villager v = villager();
        return v != null && VillagerTrainingData.hasSkill(v, id);
    }

    private int tp() {
        Villager v = villager();
        // Effective TP comes from VillagerTPData, using f_91074_ from the Minecraft instance; with
        // no villager it is 0, which blocks every purchase.
        return v == null ? 0 : VillagerTPData.getEffective(v, Minecraft.m_91087_().f_91074_);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // If either field is null the method returns before drawing anything, widgets included.
        if (this.f_96541_ == null || this.f_96547_ == null) return;
        NpcGuiTheme.background(g, this.f_96543_, this.f_96544_);
        // The panel is at most 560 by 360 and shrinks with the screen. Example: f_96543_ of 400
        // gives pw 376 and px 12.
        int pw = Math.min(560, this.f_96543_ - 24), ph = Math.min(this.f_96544_ - 34, 360);
        int px = (this.f_96543_ - pw) / 2, py = (this.f_96544_ - ph) / 2;
        NpcGuiTheme.panel(g, px, py, pw, ph);
        g.m_280137_(this.f_96547_, "NPC TRAINING", this.f_96543_ / 2, py + 12, 0xFFF1F4F8);
        g.m_280137_(this.f_96547_, forms ? "Forms • DMZ + Addons" : "Techniques • Training Points", this.f_96543_ / 2, py + 29, 0xFF9BA7B7);
        g.m_280488_(this.f_96547_, "TP: " + tp(), px + pw - 65, py + 12, 0xFFFFD24A);

        if (forms) {
            List<DmzFormCatalog.Entry> entries = formsForNpc();
            // Caps start at the list size; if the page lies past the end, end does not exceed
            // start and no rows are drawn.
            int start = Math.min(listPage * 3, Math.max(0, entries.size()));
            int end = Math.min(entries.size(), start + 3);
            for (int i = start, row = 0; i < end; i++, row++) {
                DmzFormCatalog.Entry f = entries.get(i);
                // Text rows are 62 apart from y 84, while setup places buttons 52 apart from y 68.
                int y = 84 + row * 62;
                g.m_280488_(this.f_96547_, f.name(), this.f_96543_ / 2 - 220, y, 0xFFF1F4F8);
                g.m_280488_(this.f_96547_, f.group() + " • " + (f.stack() ? "Stack" : "Race form"), this.f_96543_ / 2 - 220, y + 14, 0xFF9BA7B7);
                g.m_280488_(this.f_96547_, "Cost " + f.cost() + " TP", this.f_96543_ / 2 - 55, y + 12, 0xFF9BA7B7);
            }
            // (size + 2) / 3 rounds up to whole pages, so 7 entries give 3. Math.max keeps an
            // empty list at Page 1 / 1.
            g.m_280488_(this.f_96547_, "Page " + (listPage + 1) + " / " + Math.max(1, (entries.size() + 2) / 3), this.f_96543_ / 2 - 40, this.f_96544_ - 58, 0xFF9BA7B7);
        } else {
            List<VillagerTrainingData.Skill> owned = ownedSkills();
            List<String[]> presets = missingPresets();
            int start = listPage * 3, end = Math.min(owned.size() + presets.size(), start + 3);
            for (int i = start, row = 0; i < end; i++, row++) {
                String[] p = i < owned.size() ? null : presets.get(i - owned.size());
                // A preset row builds a temporary Skill from the SKILLS columns so both kinds of
                // row draw the same way.
                VillagerTrainingData.Skill s = p == null ? owned.get(i) : new VillagerTrainingData.Skill(p[0], p[1], p[2],
                        Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]));
                int y = 84 + row * 62;
                g.m_280488_(this.f_96547_, s.name(), this.f_96543_ / 2 - 220, y, 0xFFF1F4F8);
                g.m_280488_(this.f_96547_, s.description(), this.f_96543_ / 2 - 220, y + 14, 0xFF9BA7B7);
                g.m_280488_(this.f_96547_, "Power " + s.power() + " • Ki " + s.kiCost() + " • CD " + s.cooldown(), this.f_96543_ / 2 - 55, y + 12, 0xFF9BA7B7);
            }
            // This message depends only on the owned list, so it appears even while preset rows
            // are listed.
            if (owned.isEmpty()) g.m_280137_(this.f_96547_, "NO SKILLS UNLOCKED", this.f_96543_ / 2, this.f_96544_ / 2, 0xFF9BA7B7);
        }

        // Widgets are drawn after the text, so buttons cover any text beneath them.
        for (Renderable w : this.f_169369_) w.m_88315_(g, mx, my, pt);
    }

    @Override public boolean m_7043_() { return false; }
}
