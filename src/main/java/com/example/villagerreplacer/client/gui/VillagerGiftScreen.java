/*
 * Adds one GIFT button per non-empty inventory slot on the current page, each bound to that slot
 * number. Render draws the matching item name and count beside each button. giftSlots() is
 * recomputed on every rebuild and every frame. Paging and gifting both call m_232761_, so the
 * buttons' slot bindings are remade along with the rows. The status and hearts line is read from
 * RelationshipClientState for entityId on every frame.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.client.RelationshipClientState;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.RelationshipActionPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Lists the non-empty slots of the local player's inventory, six per page; GIFT hands one item of
 * that slot to the NPC through the server, which answers with the new hearts.
 */
public final class VillagerGiftScreen extends NpcSubScreen {
    private static final int ROWS = 6;

    private int page;

    public VillagerGiftScreen(Screen parent, int entityId) {
        super(Component.m_237113_("Gift"), parent, entityId);
    }

    @Override
    protected void m_7856_() {
        // A worked case for the clamp below: if a gift leaves 12 slots, the highest page is (12 -
        // 1) / 6 = 1, so page 2 drops to 1. With no slots, (0 - 1) / 6 truncates to 0 in Java, and
        // the max keeps page at 0.
        List<Integer> slots = giftSlots();
        // Keeps the page in range when gifts emptied the last page.
        page = Math.min(page, Math.max(0, (slots.size() - 1) / ROWS));
        int pw = Math.min(420, f_96543_ - 30);
        int x = (f_96543_ - pw) / 2;
        int y = Math.max(20, (f_96544_ - 250) / 2);
        int start = page * ROWS;
        for (int i = start; i < Math.min(slots.size(), start + ROWS); i++) {
            // The lambda captures this row's slot number, so each GIFT button sends its own slot.
            int slot = slots.get(i);
            m_142416_(NpcGuiTheme.builder(Component.m_237113_("GIFT"), b -> gift(slot))
                    .bounds(x + pw - 78, y + 44 + (i - start) * 26, 60, 20).build());
        }
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("<"), b -> { if (page > 0) { page--; m_232761_(); } })
                .bounds(x + 18, y + 214, 28, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_(">"), b -> { if ((page + 1) * ROWS < giftSlots().size()) { page++; m_232761_(); } })
                .bounds(x + 50, y + 214, 28, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_()).bounds(x + pw - 78, y + 214, 60, 20).build());
    }

    private void gift(int slot) {
        // The packet carries only the slot index; it does not name an item or a count.
        NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(entityId, "GIFT", slot));
        // Rebuilt so the rows follow the inventory after the gift.
        m_232761_();
    }

    /** Inventory slot numbers holding something, in slot order. */
    private List<Integer> giftSlots() {
        List<Integer> slots = new ArrayList<>();
        // An empty list when there is no player; render then shows the empty message and a page
        // count of 1.
        if (f_96541_ == null || f_96541_.f_91074_ == null) return slots;
        Inventory inventory = f_96541_.f_91074_.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) if (!inventory.m_8020_(slot).m_41619_()) slots.add(slot);
        return slots;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        int pw = Math.min(420, f_96543_ - 30);
        int x = (f_96543_ - pw) / 2;
        int y = Math.max(20, (f_96544_ - 250) / 2);
        NpcGuiTheme.panel(g, x, y, pw, 244);
        Villager npc = villager();
        String name = npc == null ? "NPC" : npc.m_7755_().getString();
        g.m_280137_(f_96547_, "GIFT TO " + name.toUpperCase(), f_96543_ / 2, y + 10, 0xFFFFD24A);
        RelationshipClientState.State r = RelationshipClientState.get(entityId);
        // A negative hearts value switches the line to the other colour; the 1000 shown matches
        // NpcRelationshipData.MAX_HEARTS.
        g.m_280137_(f_96547_, r.status() + "  " + r.hearts() + " / 1000 hearts", f_96543_ / 2, y + 24, r.hearts() < 0 ? 0xFFFF5A6E : 0xFFFF78C8);
        List<Integer> slots = giftSlots();
        if (slots.isEmpty()) g.m_280137_(f_96547_, "Your inventory is empty.", f_96543_ / 2, y + 90, 0xFFB8C8DA);
        int start = page * ROWS;
        for (int i = start; i < Math.min(slots.size(), start + ROWS); i++) {
            // The stack is read again by slot each frame, so a changed count shows at once.
            // f_96541_ and its player are non-null here, because giftSlots returns a non-empty
            // list only when it found them.
            ItemStack stack = f_96541_.f_91074_.m_150109_().m_8020_(slots.get(i));
            int ry = y + 44 + (i - start) * 26;
            g.m_280509_(x + 16, ry - 2, x + pw - 84, ry + 20, 0x78213A55);
            g.m_280488_(f_96547_, stack.m_41786_().getString() + " x" + stack.m_41613_(), x + 24, ry + 6, 0xFFF1F4F8);
        }
        // Ceiling division: 13 slots give (13 + 5) / 6 = 3 pages, and none still reads 1.
        g.m_280488_(f_96547_, "PAGE " + (page + 1) + " / " + Math.max(1, (slots.size() + ROWS - 1) / ROWS), x + 90, y + 220, 0xFFB9A4FF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
