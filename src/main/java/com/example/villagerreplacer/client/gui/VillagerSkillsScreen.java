/*
 * Lists, four cards per page, every skill and form a villager has unlocked, read directly from its
 * persistent NBT. entries() rebuilds the full list on each call, both from the layout method,
 * which clamps the page and adds only toolbar buttons, and from the draw method, which paints each
 * card as text. Paging replaces the screen with a new instance that carries the page. TRAINING
 * opens a training screen with this screen passed as its parent.
 */
package com.example.villagerreplacer.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerSkillsScreen extends Screen {
    /**
     * One card: a category line, a name, a description and a detail line. The accent colours the
     * category and detail lines.
     */
    private record ArchiveEntry(String category, String name, String description, String details, int accent) {}

    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/npc_skills.png");

    private final Screen parent;
    private final int entityId;
    /**
     * Zero-based page index, carried by rebuild() and clamped during layout.
     */
    private int page;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public VillagerSkillsScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Skills"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        // The panel is capped at 620x390 and centred with small margins on narrow windows.
        panelW = Math.min(620, f_96543_ - 24);
        panelH = Math.min(390, f_96544_ - 30);
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;
        List<ArchiveEntry> entries = entries();
        // Same clamp as the forms screen: 5 entries allow pages 0-1, and none allows only 0.
        page = Math.min(page, Math.max(0, (entries.size() - 1) / 4));
        // The cards are drawn entirely in m_88315_, so only the toolbar buttons exist as widgets.

        int toolbarY = panelY + 100;
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            if (page > 0) { page--; rebuild(); }
        }).m_252987_(panelX + 18, toolbarY, 30, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            // The entries list is captured at layout; moving forward needs at least one entry past
            // this page.
            if ((page + 1) * 4 < entries.size()) { page++; rebuild(); }
        }).m_252987_(panelX + 54, toolbarY, 30, 18).m_253136_());
        // Passes this screen as the parent of the training screen.
        m_142416_(Button.m_253074_(Component.m_237113_("TRAINING"), b -> Minecraft.m_91087_().m_91152_(new VillagerTrainingScreen(this, entityId)))
                .m_252987_(panelX + 90, toolbarY, 80, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("BACK"), b -> Minecraft.m_91087_().m_91152_(parent))
                .m_252987_(panelX + panelW - 88, toolbarY, 70, 18).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Skips drawing until the client and font are set.
        if (f_96541_ == null || f_96547_ == null) return;
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        g.m_280411_(BACKGROUND, panelX, panelY, panelW, panelH, 0.0F, 0.0F, 1536, 1024, 1536, 1024);

        g.m_280137_(f_96547_, "UNLOCKED TECHNIQUES", f_96543_ / 2, panelY + 14, -7538689);
        g.m_280137_(f_96547_, "KI / FIGHTING STYLES / SKILLS / FORMS", f_96543_ / 2, panelY + 29, -4944641);

        List<ArchiveEntry> entries = entries();
        if (entries.isEmpty()) {
            g.m_280137_(f_96547_, "NOTHING UNLOCKED", f_96543_ / 2, panelY + panelH / 2, -34919);
        }

        // Same two-by-two grid arithmetic as the forms screen, with four text lines per card from
        // cardY + 8 to cardY + 58.
        int start = page * 4;
        int end = Math.min(entries.size(), start + 4);
        for (int i = start; i < end; i++) {
            ArchiveEntry entry = entries.get(i);
            int local = i - start;
            int col = local % 2;
            int row = local / 2;
            int cardW = (panelW - 72) / 2;
            int cardX = panelX + 30 + col * (cardW + 12);
            int cardY = panelY + 128 + row * 106;

            int accent = entry.accent();
            g.m_280056_(f_96547_, entry.category(), cardX + 12, cardY + 8, accent, false);
            g.m_280056_(f_96547_, entry.name(), cardX + 12, cardY + 23, -1, false);
            g.m_280056_(f_96547_, entry.description(), cardX + 12, cardY + 39, -6573368, false);
            g.m_280056_(f_96547_, entry.details(), cardX + 12, cardY + 58, accent, false);
        }

        // Page count rounded up, at least 1; 6 entries give 9/4 = 2.
        g.m_280056_(f_96547_, "PAGE " + (page + 1) + " / " + Math.max(1, (entries.size() + 3) / 4),
                panelX + 238, panelY + 105, -6573368, false);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private List<ArchiveEntry> entries() {
        // No villager means an empty archive and the "NOTHING UNLOCKED" message.
        Villager villager = villager();
        if (villager == null) return List.of();

        List<ArchiveEntry> out = new ArrayList<>();
        CompoundTag data = villager.getPersistentData();

        // Reads the skills as a list of compound tags, type 10. Skills come first in the output,
        // in stored order, followed by forms.
        ListTag skills = data.m_128437_("dmz_trained_skills", 10);
        for (int i = 0; i < skills.size(); i++) {
            CompoundTag skill = skills.m_128728_(i);
            String id = skill.m_128461_("id");
            String category;
            int color;

            // Classification order matters: the "custom_" prefix wins, then the fixed fighting
            // ids, then the utility ids, and anything else counts as a ki attack.
            if (id.startsWith("custom_")) {
                category = "CUSTOM TECHNIQUE";
                color = -36142;
            } else if (isFighting(id)) {
                category = "FIGHTING TECHNIQUE";
                color = -23731;
            } else if (isUtility(id)) {
                category = "SUPPORT SKILL";
                color = -10092662;
            } else {
                category = "KI ATTACK";
                color = -11146753;
            }

            // The detail line shows power, ki cost and cooldown; missing numeric keys read as 0.
            out.add(new ArchiveEntry(
                    category,
                    skill.m_128461_("name"),
                    skill.m_128461_("description"),
                    "POWER " + skill.m_128451_("power") + "   KI " + skill.m_128451_("ki")
                            + "   CD " + skill.m_128451_("cooldown"),
                    color
            ));
        }

        // Each form is stored as "group:id" or a bare id with no group.
        ListTag forms = data.m_128437_("dmz_unlocked_forms", Tag.TAG_STRING);
        for (int i = 0; i < forms.size(); i++) {
            // "grp:form_a" splits into group "grp" and id "form_a", and "form_a" alone gives group
            // "" and id "form_a".
            String stored = forms.m_128778_(i);
            int split = stored.indexOf(':');
            String group = split < 0 ? "" : stored.substring(0, split);
            String id = split < 0 ? stored : stored.substring(split + 1);
            String name = pretty(id);

            // Only the id is compared here, so a form with the same id in another group also shows
            // as active.
            boolean active = id.equalsIgnoreCase(data.m_128461_("dmz_active_form"));
            String slots = assignedSlots(villager, id, group);
            // Active takes precedence over slot assignments, which take precedence over plain
            // "UNLOCKED".
            String detail = active ? "ACTIVE FORM" : slots.isBlank() ? "UNLOCKED" : "ASSIGNED " + slots;
            out.add(new ArchiveEntry(
                    "UNLOCKED FORM",
                    name,
                    "Form group: " + pretty(group),
                    detail,
                    active ? -10092662 : -4956929
            ));
        }

        return out;
    }

    /**
     * Exact, case-sensitive matches against a fixed set of three ids.
     */
    private static boolean isFighting(String id) {
        return id.equals("dragon_fist")
                || id.equals("super_god_fist")
                || id.equals("oozaru_fist");
    }

    /**
     * Exact, case-sensitive matches against five support ids.
     */
    private static boolean isUtility(String id) {
        return id.equals("ki_boost")
                || id.equals("ki_protection")
                || id.equals("ki_sense")
                || id.equals("afterimage")
                || id.equals("guard");
    }

    /**
     * Checks HUD slots 1-3 and needs both the id and the group to match, ignoring case. A form in
     * slots 1 and 3 gives "S1, S3", and none gives "".
     */
    private static String assignedSlots(Villager villager, String id, String group) {
        StringBuilder builder = new StringBuilder();
        CompoundTag data = villager.getPersistentData();
        for (int slot = 1; slot <= 3; slot++) {
            if (id.equalsIgnoreCase(data.m_128461_("dmz_hud_form_" + slot))
                    && group.equalsIgnoreCase(data.m_128461_("dmz_hud_group_" + slot))) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append("S").append(slot);
            }
        }
        return builder.toString();
    }

    private static String pretty(String text) {
        if (text == null || text.isBlank()) {
            // Blank groups from bare ids show as "Base". Unlike the forms screen, only underscores
            // become spaces here.
            return "Base";
        }
        text = text.replace('_', ' ');
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    private Villager villager() {
        // Gives null without a client world or when the id isn't a villager.
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        return entity instanceof Villager villager ? villager : null;
    }

    private void rebuild() {
        // A fresh instance keeps the page but loses any other state.
        VillagerSkillsScreen next = new VillagerSkillsScreen(parent, entityId);
        next.page = page;
        Minecraft.m_91087_().m_91152_(next);
    }

    @Override
    public void m_7379_() {
        // Closing goes back to the parent screen.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
