/*
 * Edits the player's organization: its name, its type, fifty rank names, trainer skills and an
 * emblem image. Every change goes to the server as a GroupActionPacket carrying an action, a
 * value, a page index and the focused NPC id. The panel size comes from the window width, capped
 * at 900, with a 16:9 height. Setup and render repeat the same size maths, so drawn labels line up
 * with the widgets. Rank paging saves the current rank name before moving and then rebuilds, so
 * the rank box shows the new page.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.client.GroupEmblemManager;
import com.example.villagerreplacer.data.PlayerGroupData;
import com.example.villagerreplacer.network.GroupActionPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

public final class PlayerGroupScreen extends Screen {
    /**
     * The group background image, drawn from a 1536x864 source and scaled to the panel.
     */
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/group_management.png");
    private final Screen parent;
    /**
     * -1 means no NPC; render only looks up ids of 0 or more.
     */
    private final int focusNpc;
    private EditBox name;
    private EditBox rank;
    private EditBox skills;
    /**
     * A zero-based rank index from 0 to 49, shown as page + 1.
     */
    private int page;
    private String type = "ALLIANCE";

    public PlayerGroupScreen(Screen parent, int focusNpc) {
        super(Component.m_237113_("Organization"));
        this.parent = parent;
        this.focusNpc = focusNpc;
        // Starts from the saved type, so SAVE keeps it unless another type is picked.
        if (Minecraft.m_91087_().f_91074_ != null) type = PlayerGroupData.type(Minecraft.m_91087_().f_91074_);
    }

    @Override
    protected void m_7856_() {
        int w = Math.min(900, f_96543_ - 16);
        // For example, a 1000x600 window gives w = min(900, 984) = 900 and h = min(584,
        // round(506.25)) = 506, which centers at x = 50 and y = 47.
        int h = Math.min(f_96544_ - 16, Math.round(w * 0.5625f));
        int x = (f_96543_ - w) / 2;
        int y = (f_96544_ - h) / 2;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        List<String> ranks = p == null ? List.of() : PlayerGroupData.ranks(p);
        // A rebuild keeps the name and skills typed so far; only the first build loads what is stored.
        String typedName = name != null ? name.m_94155_() : p == null ? "" : PlayerGroupData.name(p);
        String typedSkills = skills != null ? skills.m_94155_() : p == null ? "" : String.join(",", PlayerGroupData.training(p));
        name = new EditBox(f_96547_, x + Math.round(w * 0.25f), y + 34, Math.round(w * 0.35f), 18, Component.m_237113_("Group name"));
        name.m_94144_(typedName);
        m_142416_(name);
        rank = new EditBox(f_96547_, x + Math.round(w * 0.39f), y + Math.round(h * 0.41f), Math.round(w * 0.22f), 18, Component.m_237113_("Rank"));
        // A page without a stored name shows a placeholder; with two stored ranks, page 3 reads
        // "Rank 4".
        rank.m_94144_(page < ranks.size() ? ranks.get(page) : "Rank " + (page + 1));
        m_142416_(rank);
        skills = new EditBox(f_96547_, x + Math.round(w * 0.68f), y + Math.round(h * 0.41f), Math.round(w * 0.25f), 18, Component.m_237113_("skills"));
        skills.m_94144_(typedSkills);
        m_142416_(skills);

        m_142416_(NpcGuiTheme.builder(Component.m_237113_("INVITE PLAYERS"), b -> Minecraft.m_91087_()
                .m_91152_(new GroupPlayerInviteScreen(this))).bounds(x + 18, y + Math.round(h * 0.76f), 105, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_(GroupEmblemManager.hasEmblem() ? "⚔ CHANGE DECAL" : "⚔ DECAL MISSING"),
                b -> GroupEmblemManager.chooseImage(() -> { saveRank(); m_232761_(); })).bounds(x + 128, y + Math.round(h * 0.76f), 120, 20).build());

        int by = y + h - 29;
        int margin = 18;
        int gap = 5;
        // Seven gaps separate eight buttons; the last one takes the remainder. At w = 900, usable
        // = 829 and base = 103, so BACK is 108 wide and ends exactly at the right margin.
        int usable = w - margin * 2 - gap * 7;
        int base = usable / 8;
        String[] labels = {"ALLIANCE", "GANG", "UNIVERSAL", "◀ RANK", "RANK ▶", "PROMOTE", "SAVE", "BACK"};
        for (int i = 0; i < labels.length; i++) {
            final int action = i;
            int bx = x + margin + i * (base + gap);
            int bw = i == 7 ? usable - base * 7 : base;
            m_142416_(NpcGuiTheme.builder(Component.m_237113_(labels[i]), b -> runBottomAction(action))
                    .bounds(bx, by, bw, 20).build());
        }
    }

    private void runBottomAction(int action) {
        switch (action) {
            // The type buttons only change the local field; nothing is sent until SAVE.
            case 0 -> type = "ALLIANCE";
            case 1 -> type = "GANG";
            // The UNIVERSAL button stores "UNIVERSAL_GROUP".
            case 2 -> type = "UNIVERSAL_GROUP";
            // Saves the rank name first so that edits on this page survive the refill. (page + 49)
            // % 50 steps back with wrap, so 0 becomes 49.
            case 3 -> { saveRank(); page = (page + 49) % 50; m_232761_(); }
            case 4 -> { saveRank(); page = (page + 1) % 50; m_232761_(); }
            // Promote sends an empty value with only the current rank page.
            case 5 -> send("promote", "", page);
            case 6 -> save();
            case 7 -> m_7379_();
            default -> {}
        }
    }
    private void saveRank() { send("rank_name", rank.m_94155_(), page); }
    /**
     * Sends three packets in order: create with "name|type" on page 0, then the current page's
     * rank name, then the raw skills text as training.
     */
    private void save() { send("create", name.m_94155_() + "|" + type, 0); saveRank(); send("training", skills.m_94155_(), 0); }

    private void send(String action, String value, int pageIndex) {
        NetworkHandler.CHANNEL.sendToServer(new GroupActionPacket(action, value, pageIndex, focusNpc));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int w = Math.min(900, f_96543_ - 16);
        int h = Math.min(f_96544_ - 16, Math.round(w * 0.5625f));
        int x = (f_96543_ - w) / 2;
        int y = (f_96544_ - h) / 2;
        graphics.m_280411_(TEX, x, y, w, h, 0, 0, 1536, 864, 1536, 864);
        ResourceLocation emblem = GroupEmblemManager.texture();
        if (emblem != null) graphics.m_280411_(emblem, x + Math.round(w * 0.047f), y + Math.round(h * 0.054f), Math.round(h * 0.19f), Math.round(h * 0.19f), 0, 0, 64, 64, 64, 64);
        graphics.m_280137_(f_96547_, "ORGANIZATION / ARMY", f_96543_ / 2, y + 10, -8654849);
        graphics.m_280488_(f_96547_, "Type: " + type, x + Math.round(w * 0.25f), y + 58, -1);
        graphics.m_280488_(f_96547_, "RANK " + (page + 1) + " / 50", x + Math.round(w * 0.43f), y + Math.round(h * 0.34f), -11174);
        graphics.m_280488_(f_96547_, "Trainer skills (1-5, comma separated)", x + Math.round(w * 0.68f), y + Math.round(h * 0.34f), -9048065);
        // Re-resolves the focused NPC every frame and shows nothing when the id is -1 or not a
        // loaded Villager.
        Villager v = focusNpc >= 0 && f_96541_.f_91073_ != null && f_96541_.f_91073_.m_6815_(focusNpc) instanceof Villager villager ? villager : null;
        if (v != null) {
            graphics.m_280488_(f_96547_, "Selected: " + v.m_7755_().getString(), x + 22, y + Math.round(h * 0.32f), -1);
            graphics.m_280488_(f_96547_, "Rank: " + v.getPersistentData().m_128451_("dmz_group_rank"), x + 22, y + Math.round(h * 0.37f), -4610817);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }
}
