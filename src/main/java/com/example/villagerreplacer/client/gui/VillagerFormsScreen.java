/*
 * Shows a paged archive of the forms the villager's race can take, four cards per page, and lets
 * the player buy forms or put them in HUD slots by sending packets to the server. m_7856_ builds
 * the buttons from the form list, and m_88315_ fetches the same list and repeats the same card
 * arithmetic each frame to draw the text, so the two loops must stay in step. Villager data is
 * read live from the client-side entity found by entityId. After any action the screen swaps
 * itself for a fresh instance through rebuild(), which keeps the page and the target slot.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.TrainVillagerPacket;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerFormsScreen extends Screen {
    /**
     * Texture stretched over the whole panel in m_88315_.
     */
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/npc_forms.png");

    private final Screen parent;
    private final int entityId;
    private final int targetSlot; // 0 = archive only, 1-3 = assign to HUD S1-S3
    /**
     * Zero-based page index. rebuild() carries it over, and m_7856_ clamps it when the list has
     * become shorter.
     */
    private int page;
    /**
     * Panel bounds are set in m_7856_ and read by m_88315_; they stay zero until the first layout.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public VillagerFormsScreen(Screen parent, int entityId) {
        // Opens in archive-only mode, so the main card button only buys.
        this(parent, entityId, 0);
    }

    public VillagerFormsScreen(Screen parent, int entityId, int targetSlot) {
        super(Component.m_237113_("NPC Forms"));
        this.parent = parent;
        this.entityId = entityId;
        // Out-of-range slots are clamped, so 5 becomes 3 and -1 becomes 0.
        this.targetSlot = Math.max(0, Math.min(3, targetSlot));
    }

    @Override
    protected void m_7856_() {
        // The panel is capped at 650x400 and shrinks to leave margins on small windows; a 500-wide
        // screen gives panelW 476 and panelX 12.
        panelW = Math.min(650, f_96543_ - 24);
        panelH = Math.min(400, f_96544_ - 30);
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;

        List<DmzFormCatalog.Entry> forms = raceForms();
        // Pulls page back to the last real page. With 5 forms the last index is (5-1)/4 = 1, and
        // an empty list gives (-1)/4 = 0 because Java integer division truncates.
        page = Math.min(page, Math.max(0, (forms.size() - 1) / 4));
        int start = page * 4;
        int end = Math.min(forms.size(), start + 4);

        for (int i = start; i < end; i++) {
            DmzFormCatalog.Entry form = forms.get(i);
            int local = i - start;
            // Two-by-two grid: local index 3 lands in column 1, row 1.
            int col = local % 2;
            int row = local / 2;

            // Two columns between the 30px inset and a 12px gap; a panelW of 650 gives cards 289
            // wide.
            int cardW = (panelW - 72) / 2;
            int cardX = panelX + 30 + col * (cardW + 12);
            int cardY = panelY + 128 + row * 106;
            boolean owned = learned(form);

            String action;
            // With a target slot, an owned form reads "ASSIGN S2" and an unowned one reads "BUY +
            // S2  <cost> TP"; without a target slot the label only reports or offers the purchase.
            if (targetSlot > 0) {
                action = owned ? "ASSIGN S" + targetSlot
                        : "BUY + S" + targetSlot + "  " + form.cost() + " TP";
            } else {
                action = owned ? "UNLOCKED" : "BUY " + form.cost() + " TP";
            }

            m_142416_(NpcGuiTheme.builder(Component.m_237113_(action), b -> primaryAction(form))
                    .bounds(cardX + 10, cardY + 66, 124, 19).build());

            // Direct HUD slot buttons; only already learned forms get assigned.
            for (int slot = 1; slot <= 3; slot++) {
                // Copies the loop variable so that the lambda captures a fixed value.
                int target = slot;
                // Each card gets all three slot buttons whatever targetSlot is, and each button
                // sends its own slot number.
                m_142416_(NpcGuiTheme.builder(Component.m_237113_("S" + slot), b -> assign(target, form))
                        .bounds(cardX + 140 + (slot - 1) * 35, cardY + 66, 31, 19).build());
            }
        }

        int toolbarY = panelY + 100;
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("<"), b -> {
            // Buttons are laid out once, so a page change only shows after rebuild() replaces the
            // screen.
            if (page > 0) { page--; rebuild(); }
        }).bounds(panelX + 18, toolbarY, 30, 18).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_(">"), b -> {
            // Uses the list captured at layout time. With 5 forms on page 0, 4 < 5 allows moving
            // on, and on page 1, 8 < 5 stops.
            if ((page + 1) * 4 < forms.size()) { page++; rebuild(); }
        }).bounds(panelX + 54, toolbarY, 30, 18).build());

        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BASE FORM"), b -> baseForm())
                .bounds(panelX + 96, toolbarY, 92, 18).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> Minecraft.m_91087_().m_91152_(parent))
                .bounds(panelX + panelW - 98, toolbarY, 80, 18).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws nothing until the screen has its client and font.
        if (f_96541_ == null || f_96547_ == null) return;

        NpcGuiTheme.background(g, f_96543_, f_96544_);
        // Scales the whole 1536x1024 texture region into the panel rectangle.
        g.m_280411_(BACKGROUND, panelX, panelY, panelW, panelH, 0.0F, 0.0F, 1536, 1024, 1536, 1024);

        Villager villager = villager();
        String race = villager == null ? "Unknown" : pretty(VillagerCharacterData.displayRace(villager));
        List<DmzFormCatalog.Entry> forms = raceForms();

        // Headings are centred on the screen width, which matches the panel centre because the
        // panel is centred.
        g.m_280137_(f_96547_, race.toUpperCase() + " FORM ARCHIVE", f_96543_ / 2, panelY + 14, -7538689);
        g.m_280137_(f_96547_, "RACE FORMS ONLY / DMZ REGISTRY", f_96543_ / 2, panelY + 29, -3502849);
        if (targetSlot > 0) {
            g.m_280056_(f_96547_, "CONFIGURING HUD SLOT S" + targetSlot, panelX + 16, panelY + 15, -10404, false);
        }
        g.m_280056_(f_96547_, "TP " + tp(), panelX + panelW - 64, panelY + 15, -11702, false);

        if (forms.isEmpty()) {
            // With no forms the loop below draws nothing, so this message fills the card area.
            g.m_280137_(f_96547_, "NO FORMS ARE REGISTERED FOR THIS RACE", f_96543_ / 2, panelY + panelH / 2, -34919);
        }

        // Must mirror the layout loop in m_7856_ so the text sits above the buttons placed at
        // cardY + 66.
        int start = page * 4;
        int end = Math.min(forms.size(), start + 4);
        for (int i = start; i < end; i++) {
            DmzFormCatalog.Entry form = forms.get(i);
            int local = i - start;
            int col = local % 2;
            int row = local / 2;
            int cardW = (panelW - 72) / 2;
            int cardX = panelX + 30 + col * (cardW + 12);
            int cardY = panelY + 128 + row * 106;

            // The active state takes precedence over learned, and learned over locked.
            int accent = active(form) ? -9371756 : learned(form) ? -11146753 : -4956929;
            g.m_280056_(f_96547_, form.name(), cardX + 12, cardY + 10, -1, false);
            g.m_280056_(f_96547_, "GROUP  " + pretty(form.group()), cardX + 12, cardY + 27, -6576201, false);
            g.m_280056_(f_96547_, learned(form) ? "UNLOCKED" : "COST  " + form.cost() + " TP", cardX + 12, cardY + 44, accent, false);
        }

        // Rounds the page count up: 5 forms give 8/4 = 2 pages, and no forms still show one page.
        g.m_280056_(f_96547_, "PAGE " + (page + 1) + " / " + Math.max(1, (forms.size() + 3) / 4),
                panelX + 198, panelY + 105, -6576201, false);

        // Called last, so the widgets are drawn after the background and card text.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Normalizes the displayed race before the catalog lookup and leaves out entries flagged as
     * stack. Gives an empty list when the villager can't be found.
     */
    private List<DmzFormCatalog.Entry> raceForms() {
        Villager villager = villager();
        if (villager == null) return List.of();
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
        return DmzFormCatalog.forRace(race).stream().filter(f -> !f.stack()).toList();
    }

    private void formAction(DmzFormCatalog.Entry form) {
        // The client checks ownership and TP first, so a known form or a short balance sends
        // nothing.
        if (learned(form) || tp() < form.cost()) return;
        // Sends a plain "form" training request carrying the form's group, id, name and cost.
        NetworkHandler.CHANNEL.sendToServer(new TrainVillagerPacket(
                entityId, "form", form.group(), form.id(), form.name(), "DMZ race form",
                0, 0, 0, form.cost()
        ));
        rebuild();
    }

    /**
     * Without a target slot this only buys. With one, it assigns an owned form or buys and assigns
     * in one request.
     */
    private void primaryAction(DmzFormCatalog.Entry form) {
        if (targetSlot <= 0) {
            formAction(form);
            return;
        }

        if (learned(form)) {
            assign(targetSlot, form);
            return;
        }

        if (tp() < form.cost()) return;

        // The action string carries the slot, for example "form_assign_slot_2".
        NetworkHandler.CHANNEL.sendToServer(new TrainVillagerPacket(
                entityId, "form_assign_slot_" + targetSlot, form.group(), form.id(), form.name(),
                "DMZ race form", 0, 0, 0, form.cost()
        ));
        rebuild();
    }

    private void assign(int slot, DmzFormCatalog.Entry form) {
        // Unlearned forms are ignored, so the S1-S3 buttons on locked cards do nothing.
        if (!learned(form)) return;
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(
                entityId, "assign_form_slot_" + slot, form.id(), form.group()
        ));
        rebuild();
    }

    private void baseForm() {
        // Sends empty id and group strings; only the command name matters here.
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "base_form", "", ""));
        rebuild();
    }

    private boolean learned(DmzFormCatalog.Entry form) {
        Villager villager = villager();
        // Ownership is checked by both group and id, so the same id under another group doesn't
        // count.
        return villager != null && VillagerTrainingData.hasForm(villager, form.group(), form.id());
    }

    /**
     * Active only when both id and group match the villager's active form, ignoring case.
     */
    private boolean active(DmzFormCatalog.Entry form) {
        Villager villager = villager();
        return villager != null
                && form.id().equalsIgnoreCase(VillagerTrainingData.activeForm(villager))
                && form.group().equalsIgnoreCase(VillagerTrainingData.activeFormGroup(villager));
    }

    private int tp() {
        Villager villager = villager();
        // Effective TP is worked out against the local player; it is 0 when the villager is gone.
        return villager == null ? 0 : VillagerTPData.getEffective(villager, Minecraft.m_91087_().f_91074_);
    }

    private Villager villager() {
        // Gives null when there is no client world or the id doesn't resolve to a villager, and
        // callers treat null as no data.
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        return entity instanceof Villager villager ? villager : null;
    }

    private void rebuild() {
        // Builds a new instance instead of re-laying out this one, copying page so the view stays
        // put.
        VillagerFormsScreen next = new VillagerFormsScreen(parent, entityId, targetSlot);
        next.page = page;
        Minecraft.m_91087_().m_91152_(next);
    }

    private static String pretty(String value) {
        // Turns underscores and hyphens into spaces and capitalizes only the first letter, so
        // "first_form" becomes "First form". Null or blank gives "Unknown".
        if (value == null || value.isBlank()) return "Unknown";
        String text = value.replace('_', ' ').replace('-', ' ');
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    @Override
    public void m_7379_() {
        // Closing returns to the parent screen rather than leaving the GUI.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
