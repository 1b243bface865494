/*
 * Each frame draws two side-by-side sections from villager(): the carried items from the
 * villager's container, and one line per clothing slot from VillagerClothingData. The only widget
 * is BACK, and nothing here changes the villager. itemName turns each clothing id into a display
 * name by looking it up in the Forge item registry.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.VillagerClothingData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Read-only view of what the NPC carries (its synced villager inventory) and wears (the synced
 * clothing ids), redrawn from the client villager every frame.
 */
public final class VillagerInventoryScreen extends NpcSubScreen {
    /**
     * Parallel to CLOTHES_LABELS: index i pairs a slot with its label, so both arrays must keep
     * the same order and length.
     */
    private static final EquipmentSlot[] CLOTHES = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private static final String[] CLOTHES_LABELS = {"Head", "Chest", "Legs", "Feet"};


    public VillagerInventoryScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Inventory"), parent, entityId);
    }

    @Override
    protected void m_7856_() {
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_())
                .bounds(f_96543_ / 2 - 35, f_96544_ - 30, 70, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        int x = 18;
        int y = 14;
        int w = f_96543_ - 36;
        int h = f_96544_ - 52;
        NpcGuiTheme.panel(g, x, y, w, h);
        Villager npc = villager();
        if (npc == null) {
            g.m_280137_(f_96547_, "NPC is no longer available", f_96543_ / 2, f_96544_ / 2, 0xFFFF7777);
            super.m_88315_(g, mouseX, mouseY, partialTick);
            return;
        }
        g.m_280137_(f_96547_, npc.m_7755_().getString().toUpperCase() + "'S INVENTORY", f_96543_ / 2, y + 10, 0xFFFFD24A);
        // Two equal columns with an 8-wide gap on each side and between them. For example, w = 300
        // gives colW = 138, with the left column at x + 8 and the right at x + 154, which ends 8
        // short of the panel edge.
        int colW = (w - 24) / 2;
        int left = x + 8;
        int right = left + colW + 8;
        int top = y + 28;

        NpcGuiTheme.section(g, left, top, colW, h - 36, 0xFF55E9FF);
        g.m_280488_(f_96547_, "CARRIED", left + 8, top + 7, 0xFF77E9FF);
        SimpleContainer items = npc.m_35311_();
        int ty = top + 22;
        // any is set before the height check, so items that do not fit still suppress the "Nothing
        // carried" line.
        boolean any = false;
        for (int slot = 0; slot < items.m_6643_(); slot++) {
            ItemStack stack = items.m_8020_(slot);
            if (stack.m_41619_()) continue;
            any = true;
            // Rows that would leave the section are not drawn.
            if (ty + 9 > top + h - 40) break;
            g.m_280488_(f_96547_, stack.m_41786_().getString() + " x" + stack.m_41613_(), left + 8, ty, 0xFFF1F4F8);
            ty += 12;
        }
        if (!any) g.m_280488_(f_96547_, "Nothing carried", left + 8, ty, 0xFF9BA7B7);

        NpcGuiTheme.section(g, right, top, colW, h - 36, 0xFFB75CFF);
        g.m_280488_(f_96547_, "CLOTHES", right + 8, top + 7, 0xFFD9B6FF);
        for (int i = 0; i < CLOTHES.length; i++) {
            // Each slot's stored id goes through itemName, so an empty slot reads "None" instead
            // of leaving a gap.
            g.m_280488_(f_96547_, CLOTHES_LABELS[i] + ": " + itemName(VillagerClothingData.get(npc, CLOTHES[i])), right + 8, top + 22 + i * 12, 0xFFF1F4F8);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** The registered item's name for a stored id, the raw id when unknown, "None" when blank. */
    private static String itemName(String id) {
        if (id == null || id.isBlank()) return "None";
        // A null key is handled like an unregistered id, so the raw stored text is shown.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        Item item = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
        // A new stack is built only to ask for the item's display name.
        return item == null ? id : new ItemStack(item).m_41786_().getString();
    }
}
