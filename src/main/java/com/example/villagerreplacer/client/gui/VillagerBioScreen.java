/*
 * Shows a live biography for one villager, which is looked up again by entity id each time it is
 * needed rather than held. Setup sizes a panel to the artwork's aspect ratio, sends a QUERY
 * relationship packet and lays out a centered row of buttons. Each button either opens a
 * sub-screen with this screen as its parent or sends a relationship or command packet. An
 * invisible hotspot opens the family tree. Each frame redraws the artwork, the portrait, two stat
 * columns, a relationship bar from RelationshipClientState and a wrapped description, all placed
 * as fractions of panelW and panelH so the layout scales with the panel.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.client.RelationshipClientState;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerSquadData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.ProduceVillagerPacket;
import com.example.villagerreplacer.network.RelationshipActionPacket;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerBioScreen extends Screen {
    private static final ResourceLocation BIO_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/npc_bio.png");
    /**
     * Pixel size of the artwork: the whole image is drawn scaled into the panel, and the 1672:941
     * ratio sets the panel's aspect in sizePanel.
     */
    private static final int TEXTURE_W = 1672;
    private static final int TEXTURE_H = 941;

    private final Screen parent;
    /**
     * Only the id is kept; villager() resolves it against the client level on every use, so the
     * screen keeps working when the entity unloads or dies while open (a message is drawn
     * instead).
     */
    private final int entityId;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public VillagerBioScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Biography"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        sizePanel();
        // Sent every time the buttons are laid out, with the same -1 third argument that send()
        // passes.
        NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(entityId, "QUERY", -1));
        Villager v = villager();
        // Since && binds tighter than ||, this is (has father UUID and it equals the player's) or
        // (has mother UUID and it equals the player's); each key is checked with m_128403_ before
        // m_128342_ reads it. The result adds NAME CHILD and picks the wider row total.
        boolean parentOfNpc = v != null && f_96541_ != null && f_96541_.f_91074_ != null && (
                v.getPersistentData().m_128403_("dmz_father_uuid")
                        && f_96541_.f_91074_.m_20148_().equals(v.getPersistentData().m_128342_("dmz_father_uuid"))
                        || v.getPersistentData().m_128403_("dmz_mother_uuid")
                        && f_96541_.f_91074_.m_20148_().equals(v.getPersistentData().m_128342_("dmz_mother_uuid")));
        // The RECRUIT button reads DISMISS on the local player's own recruit (its synced army owner).
        boolean recruit = v != null && f_96541_ != null && f_96541_.f_91074_ != null && v.getPersistentData().m_128403_("dmz_army_owner")
                && f_96541_.f_91074_.m_20148_().equals(v.getPersistentData().m_128342_("dmz_army_owner"));
        // The row sits 25 px above the panel's bottom edge; buttons are 18 high, so it ends 7 px
        // inside the panel.
        int y = panelY + panelH - 25;
        int gap = 3;
        // combined width of the button row, including gaps
        int total = parentOfNpc ? 780 : 713;
        // Worked total: the twelve fixed widths sum to 680, plus eleven 3 px gaps makes 713; NAME
        // CHILD adds 64 + 3 for 780. If the row is wider than the panel, e.g. panelW 700 gives
        // (700 - 713) / 2 = -6, the margin is clamped to 8 and the row runs past the right edge.
        int x = panelX + Math.max(8, (panelW - total) / 2);
        // Each button() call returns the x for the next one, so the order of these calls is the
        // left-to-right order and must match the widths summed into total.
        x = button(x, y, 48, "GIFT", () -> Minecraft.m_91087_().m_91152_(new VillagerGiftScreen(this, entityId)), gap);
        x = button(x, y, 48, "RIVAL", () -> send("RIVAL"), gap);
        x = button(x, y, 58, "ENGAGE", () -> send("ENGAGE"), gap);
        x = button(x, y, 48, "MARRY", () -> send("MARRY"), gap);
        x = button(x, y, 76, "TECHNIQUES", () -> Minecraft.m_91087_().m_91152_(new VillagerSkillsScreen(this, entityId)), gap);
        x = button(x, y, 76, "APPEARANCE", () -> Minecraft.m_91087_().m_91152_(new VillagerAppearanceScreen(this, entityId)), gap);
        if (parentOfNpc) {
            x = button(x, y, 64, "NAME CHILD", () -> Minecraft.m_91087_().m_91152_(new RenameChildScreen(this, entityId)), gap);
        }
        x = button(x, y, 48, "CHILD", () -> NetworkHandler.CHANNEL.sendToServer(new ProduceVillagerPacket(entityId)), gap);
        // recruit is captured when the layout is built, so the label and the command sent stay
        // fixed until the layout is built again.
        x = button(x, y, 58, recruit ? "DISMISS" : "RECRUIT", () -> command(recruit ? "dismiss_army" : "recruit"), gap);
        x = button(x, y, 54, "CLAIM", () -> command("claim_planet"), gap);
        x = button(x, y, 60, "⚔ GROUP", () -> Minecraft.m_91087_().m_91152_(new PlayerGroupScreen(this, entityId)), gap);
        x = button(x, y, 58, "FRIENDS", () -> Minecraft.m_91087_().m_91152_(new VillagerFriendsScreen(this, entityId)), gap);
        // BACK is last, so it takes no trailing gap, matching the eleven gaps counted in total.
        button(x, y, 48, "BACK", () -> Minecraft.m_91087_().m_91152_(parent), 0);
        // invisible click area over the family tree artwork on the panel's right edge
        m_142416_(new FamilyTreeHotspot(panelX + Math.round(panelW * .950f),
                panelY + Math.round(panelH * .420f), Math.max(12, Math.round(panelW * .048f)),
                Math.max(20, Math.round(panelH * .165f)), b -> Minecraft.m_91087_().m_91152_(new VillagerFamilyTreeScreen(this, entityId))));
    }

    /**
     * Registers one themed 18 px high button at (x, y) and returns where the next button starts: x
     * + w + gap.
     */
    private int button(int x, int y, int w, String text, Runnable action, int gap) {
        m_142416_(NpcGuiTheme.builder(Component.m_237113_(text), b -> action.run())
                .bounds(x, y, w, 18).build());
        return x + w + gap;
    }

    /**
     * Fills the width less 12 px (at least 320) and derives the height from the texture ratio; if
     * that is too tall, fits the height instead and derives the width. Example with f_96543_ 854
     * and f_96544_ 480: maxW 842 gives panelH 474, above maxH 468, so panelH becomes 468 and
     * panelW round(468 × 1.7768) = 832, centered at (11, 6). The 320/180 minimums can exceed a
     * tiny window, giving negative offsets.
     */
    private void sizePanel() {
        int maxW = Math.max(320, f_96543_ - 12);
        int maxH = Math.max(180, f_96544_ - 12);
        panelW = maxW;
        panelH = Math.round(panelW * ((float) TEXTURE_H / TEXTURE_W));
        if (panelH > maxH) {
            panelH = maxH;
            panelW = Math.round(panelH * ((float) TEXTURE_W / TEXTURE_H));
        }
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn, not even the buttons, while either field is null; the text helpers
        // below use f_96547_ without checking.
        if (f_96541_ == null || f_96547_ == null) {
            return;
        }
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        // UV 0,0 with the full texture size as region and sheet draws the entire image stretched
        // to panelW × panelH.
        g.m_280411_(BIO_TEXTURE, panelX, panelY, panelW, panelH, 0.0F, 0.0F, TEXTURE_W, TEXTURE_H, TEXTURE_W, TEXTURE_H);

        Villager v = villager();
        // The superclass call still runs on this path so the rest of the screen's drawing
        // continues; the buttons stay in place and send packets for an entity id that no longer
        // resolves.
        if (v == null) {
            g.m_280137_(f_96547_, "NPC is no longer available", f_96543_ / 2, panelY + panelH / 2, 0xFFFF7777);
            super.m_88315_(g, mouseX, mouseY, partialTick);
            return;
        }

        renderPortrait(g, v, mouseX, mouseY);
        String race = pretty(VillagerCharacterData.displayRace(v));
        String gender = pretty(VillagerCharacterData.get(v).getGender());
        String age = v.m_6162_() ? "Child" : "Adult";
        String job = VillagerCivilizationData.getJob(v).displayName();
        String activity = activity(v);
        String combat = VillagerCombatData.getType(v).displayName();
        String form = v.getPersistentData().m_128461_("dmz_active_form");
        // A blank stored form falls back to "Base Form", which pretty() later leaves unchanged.
        if (form.isBlank()) {
            form = "Base Form";
        }
        String orders = v.getPersistentData().m_128471_("dmz_following") ? "Following player" : "Independent / staying";
        String squad = VillagerSquadData.isMember(v) ? "Squad member" : "No squad";
        String father = v.getPersistentData().m_128461_("dmz_father_name");
        if (father.isBlank()) {
            father = "Unknown";
        }
        String mother = v.getPersistentData().m_128461_("dmz_mother_name");
        if (mother.isBlank()) {
            mother = "Unknown";
        }
        BlockPos home = VillagerCivilizationData.getHome(v);
        // Both title lines are centered at 60% of the panel width and shrunk to fit 62% and 55% of
        // it.
        int titleX = panelX + Math.round(panelW * .600f);
        drawCenteredFitted(g, v.m_7755_().getString(), titleX, panelY + Math.round(panelH * .115f), Math.round(panelW * .620f), 0xFFFFD24A);
        drawCenteredFitted(g, "LIVE NPC BIO", titleX, panelY + Math.round(panelH * .155f),
                Math.round(panelW * .550f), 0xFF9BA7B7);

        int left = panelX + Math.round(panelW * .285f);
        int right = panelX + Math.round(panelW * .615f);
        int colW = Math.round(panelW * .290f);
        int y = panelY + Math.round(panelH * .255f);
        // Row spacing is at least 11 px; with panelH 468 it is round(16.85) = 17, so the nine left
        // rows span 136 px below the 25.5% start.
        int step = Math.max(11, Math.round(panelH * .036f));
        line(g, left, y, "Race", race, colW); y += step;
        line(g, left, y, "Gender", gender, colW); y += step;
        line(g, left, y, "Age", age, colW); y += step;
        line(g, left, y, "Occupation", job, colW); y += step;
        line(g, left, y, "Activity", activity, colW); y += step;
        line(g, left, y, "Combat role", combat, colW); y += step;
        line(g, left, y, "Father", father, colW); y += step;
        line(g, left, y, "Mother", mother, colW); y += step;
        line(g, left, y, "Best friends", NpcFriendshipData.bestFriends(v), colW);
        int ry = panelY + Math.round(panelH * .255f);
        line(g, right, ry, "Current form", pretty(form), colW); ry += step;
        line(g, right, ry, "Orders", orders, colW); ry += step;
        line(g, right, ry, "Squad", squad, colW); ry += step;
        line(g, right, ry, "Health", number(v.m_21223_()) + " / " + number(v.m_21233_()), colW); ry += step;
        // The home position is used without a null check.
        line(g, right, ry, "Home", home.m_123341_() + ", " + home.m_123342_() + ", " + home.m_123343_(), colW);

        // Read every frame, so the bar follows whatever the client state holds as updates arrive.
        RelationshipClientState.State r = RelationshipClientState.get(entityId);
        int barX = panelX + Math.round(panelW * .085f);
        int barY = panelY + Math.round(panelH * .620f);
        int barW = Math.round(panelW * .830f);
        drawFitted(g, "RELATIONSHIP: " + r.status() + "  " + r.hearts() + " / 1000 hearts",
                barX, barY - 10, barW, r.hearts() < 0 ? 0xFFFF5A6E : 0xFFFF78C8);
        g.m_280509_(barX, barY, barX + barW, barY + 7, 0xFF07111D);
        int center = barX + barW / 2;
        g.m_280509_(center, barY, center + 1, barY + 7, 0xFFFFFFFF);
        // the bar fills outward from the center: right for positive hearts, left for negative
        int filled = (int) ((barW / 2.0) * Math.min(1.0, Math.abs(r.hearts()) / 1000.0));
        // Worked fill: barW 690 gives half 345; hearts 250 fills int(345 × 0.25) = 86 px right of
        // center, and hearts -1500 clamps to the full 345 px left, because the ratio is capped at
        // 1.0.
        if (r.hearts() >= 0) {
            g.m_280509_(center, barY + 1, center + filled, barY + 6, 0xFFFF4FA3);
        } else {
            g.m_280509_(center - filled, barY + 1, center, barY + 6, 0xFFFF334F);
        }

        int dx = panelX + Math.round(panelW * .085f);
        int dy = panelY + Math.round(panelH * .705f);
        int dw = Math.round(panelW * .830f);
        g.m_280056_(f_96547_, "DESCRIPTION", dx, dy, 0xFF77E9FF, false);
        List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(description(v, race, age, job, activity, combat, orders, squad)), dw);
        int ty = dy + 13;
        // Wrapped lines stop 30 px above the panel bottom, clear of the button row at -25; each
        // line takes 9 px plus 1 px spacing, and lines that do not fit are dropped.
        int maxY = panelY + panelH - 30;
        for (FormattedCharSequence textLine : lines) {
            if (ty + 9 > maxY) {
                break;
            }
            g.m_280649_(f_96547_, textLine, dx, ty, 0xFFF1F4F8, false);
            ty += 9 + 1;
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * The portrait box spans 5.5%–25.5% of the width and 7.5%–55.5% of the height. It is passed
     * before the model is drawn and closed by the paired call after. The model sits centered in
     * the box, 5 px above its bottom edge. Children use a larger fraction so they are not drawn
     * tiny, e.g. panelH 468 gives scale 75 for an adult and 89 for a child, never below 24.
     */
    private void renderPortrait(GuiGraphics g, Villager v, int mouseX, int mouseY) {
        int x1 = panelX + Math.round(panelW * .055f);
        int y1 = panelY + Math.round(panelH * .075f);
        int x2 = panelX + Math.round(panelW * .255f);
        int y2 = panelY + Math.round(panelH * .555f);
        g.m_280588_(x1, y1, x2, y2);
        int scale = Math.max(24, Math.round(panelH * (v.m_6162_() ? .190f : .160f)));
        InventoryScreen.m_274545_(g, (x1 + x2) / 2, y2 - 5, scale, mouseX, mouseY, v);
        g.m_280618_();
    }

    private void line(GuiGraphics g, int x, int y, String label, String value, int maxWidth) {
        drawFitted(g, label + ": " + value, x, y, maxWidth, 0xFFF1F4F8);
    }

    /**
     * Shrinks text to fit but never enlarges it: a 200 px wide string with maxWidth 150 gives s =
     * 0.75. The width is floored at 1 so empty text does not divide by zero. The text is drawn at
     * the origin of a pose moved to (x, y) and scaled by s, and the paired calls keep that scale
     * from affecting later drawing.
     */
    private void drawFitted(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
        int tw = Math.max(1, f_96547_.m_92895_(text));
        float s = Math.min(1.0f, maxWidth / (float) tw);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(s, s, 1f);
        g.m_280056_(f_96547_, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    private void drawCenteredFitted(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
        int tw = Math.max(1, f_96547_.m_92895_(text));
        float s = Math.min(1.0f, maxWidth / (float) tw);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(s, s, 1f);
        // Offsetting by -tw/2 before the scale applies centers the shrunk text on x.
        g.m_280056_(f_96547_, text, -tw / 2, 0, color, false);
        g.m_280168_().m_85849_();
    }

    private String description(Villager v, String race, String age, String job, String activity,
                               String combat, String orders, String squad) {
        // Age, activity, orders and squad are lowercased to read mid-sentence; race, job and
        // combat keep their display casing.
        return v.m_7755_().getString() + " is a " + age.toLowerCase() + " " + race
                + " whose occupation is " + job + ". They are currently " + activity.toLowerCase()
                + ". Their combat role is " + combat + ", their current orders are " + orders.toLowerCase()
                + ", and they are listed as " + squad.toLowerCase() + ". "
                + VillagerCharacterData.heritageSummary(v)
                + " This biography updates live as their work, orders, form, health, and squad status change.";
    }

    /**
     * Priority order: a stored task name wins, then sleeping, then having a non-null m_5448_, then
     * the flying flag, and otherwise "Idle".
     */
    private String activity(Villager v) {
        String task = v.getPersistentData().m_128461_("dmz_current_task");
        if (!task.isBlank()) {
            return pretty(task);
        }
        if (v.m_5803_()) {
            return "Sleeping";
        }
        if (v.m_5448_() != null) {
            return "Fighting";
        }
        if (v.getPersistentData().m_128471_("dmz_flying")) {
            return "Flying";
        }
        return "Idle";
    }

    /**
     * Returns null when there is no client level or the id resolves to something other than a
     * Villager.
     */
    private Villager villager() {
        if (Minecraft.m_91087_().f_91073_ == null) {
            return null;
        }
        Entity e = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        return e instanceof Villager v ? v : null;
    }

    private void send(String action) {
        NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(entityId, action, -1));
    }

    private void command(String action) {
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, action, "", ""));
    }

    /**
     * Turns underscores and hyphens into spaces and uppercases only the first character, so
     * "base_form" becomes "Base form"; null or blank gives "Unknown".
     */
    private static String pretty(String value) {
        if (value == null || value.isBlank()) {
            return "Unknown";
        }
        String s = value.replace('_', ' ').replace('-', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String number(double value) {
        // Whole values print without decimals (20.0 → "20"), others with one decimal (19.5 →
        // "19.5"); Locale.ROOT keeps the separator a period whatever the system locale.
        return value == Math.rint(value) ? Long.toString(Math.round(value)) : String.format(Locale.ROOT, "%.1f", value);
    }


    /**
     * A button with no visible label; the draw override below replaces the default look, so only
     * the click area and its outline remain.
     */
    private static final class FamilyTreeHotspot extends Button {
        private FamilyTreeHotspot(int x, int y, int w, int h, OnPress press) {
            super(x, y, w, h, Component.m_237113_("Family Tree"), press, Button.f_252438_);
        }

        // only draws an outline while hovered or focused; otherwise invisible
        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            if (m_198029_()) {
                g.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), 0xFFFFFFFF);
                g.m_280637_(m_252754_() + 1, m_252907_() + 1, Math.max(1, m_5711_() - 2), Math.max(1, m_93694_() - 2), 0xFF55E9FF);
            }
        }
    }

    @Override
    public void m_7379_() {
        // Goes back to the parent screen, the same target as the BACK button.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
