/*
 * Pages through NpcFriendshipData.all for the villager, eight rows at a time. The list is fetched
 * again from villager() on every frame, so it follows the synced data. Rows are drawn in render
 * rather than added as widgets, so the arrow buttons only change page and need no rebuild. Each
 * row shows a resolved name and the friend's status, coloured by tier.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.NpcFriendshipData;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

/**
 * The NPC's friends among other villagers, from the synced friendship list, eight per page with
 * each friend's standing.
 */
public final class VillagerFriendsScreen extends NpcSubScreen {
    private static final int ROWS = 8;

    /**
     * Zero-based; the rows shown run from page * ROWS up to, but not including, page * ROWS +
     * ROWS.
     */
    private int page;

    public VillagerFriendsScreen(Screen parent, int entityId) {
        super(Component.m_237113_("Friends"), parent, entityId);
    }

    @Override
    protected void m_7856_() {
        int pw = Math.min(420, f_96543_ - 30);
        int x = (f_96543_ - pw) / 2;
        int y = Math.max(20, (f_96544_ - 250) / 2);
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("<"), b -> { if (page > 0) page--; })
                .bounds(x + 18, y + 214, 28, 20).build());
        // Moves forward only when a later page would hold a row. With 17 friends, page 1 goes to 2
        // because 16 < 17, and page 2 stays because 24 >= 17.
        m_142416_(NpcGuiTheme.builder(Component.m_237113_(">"), b -> { if ((page + 1) * ROWS < friends().size()) page++; })
                .bounds(x + 50, y + 214, 28, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_()).bounds(x + pw - 78, y + 214, 60, 20).build());
    }

    private List<NpcFriendshipData.Friend> friends() {
        Villager v = villager();
        // An empty list when the villager is gone, so paging and drawing need no null checks.
        return v == null ? List.of() : NpcFriendshipData.all(v);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        int pw = Math.min(420, f_96543_ - 30);
        int x = (f_96543_ - pw) / 2;
        int y = Math.max(20, (f_96544_ - 250) / 2);
        NpcGuiTheme.panel(g, x, y, pw, 244);
        Villager npc = villager();
        if (npc == null) {
            g.m_280137_(f_96547_, "NPC is no longer available", f_96543_ / 2, y + 90, 0xFFFF7777);
            super.m_88315_(g, mouseX, mouseY, partialTick);
            return;
        }
        g.m_280137_(f_96547_, npc.m_7755_().getString().toUpperCase() + "'S FRIENDS", f_96543_ / 2, y + 10, 0xFFFFD24A);
        List<NpcFriendshipData.Friend> friends = friends();
        if (friends.isEmpty()) g.m_280137_(f_96547_, "No friends yet.", f_96543_ / 2, y + 90, 0xFFB8C8DA);
        int start = page * ROWS;
        for (int i = start; i < Math.min(friends.size(), start + ROWS); i++) {
            NpcFriendshipData.Friend friend = friends.get(i);
            int ry = y + 30 + (i - start) * 22;
            g.m_280509_(x + 16, ry - 3, x + pw - 16, ry + 15, 0x78213A55);
            g.m_280488_(f_96547_, name(friend), x + 24, ry + 2, 0xFFF1F4F8);
            String status = friend.status();
            // Any status other than the two named tiers takes the third colour.
            int color = status.equals("Best Friend") ? 0xFFFF78C8 : status.equals("Close Friend") ? 0xFF7CFFB2 : 0xFF9BA7B7;
            g.m_280488_(f_96547_, status, x + pw - 24 - f_96547_.m_92895_(status), ry + 2, color);
        }
        // Ceiling division gives the page count: 17 friends give (17 + 7) / 8 = 3. With no friends
        // it still reads 1.
        g.m_280488_(f_96547_, "PAGE " + (page + 1) + " / " + Math.max(1, (friends.size() + ROWS - 1) / ROWS), x + 90, y + 220, 0xFFB9A4FF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** The stored name, else the name of that villager if it is loaded here, else "Unknown". */
    private String name(NpcFriendshipData.Friend friend) {
        if (!friend.name().isBlank()) return friend.name();
        if (f_96541_ != null && f_96541_.f_91073_ != null) {
            // Checks each entity from m_104735_ against the friend's UUID and uses the first
            // match's name. A friend that is not among them falls through to "Unknown".
            for (Entity e : f_96541_.f_91073_.m_104735_()) if (friend.id().equals(e.m_20148_())) return e.m_7755_().getString();
        }
        return "Unknown";
    }
}
