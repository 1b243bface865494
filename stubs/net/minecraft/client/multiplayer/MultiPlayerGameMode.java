// Stand-in for Minecraft's client game mode: an entity interaction (sent to the server first, then Forge's EntityInteract
// on the client, else nothing answers), and right-clicks with an item or on a block, which the connected server player
// carries out as the game's packets do.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    /**
     * Using an entity: the server player uses it first (Forge's EntityInteract on the server, then, unless cancelled, the
     * entity's own interaction), then the client posts its EntityInteract; a listener may answer it, else nothing does.
     */
    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        ServerPlayer server = Minecraft.m_91087_().connectedPlayer();
        Entity used = server.m_9236_().m_6815_(target.m_19879_());
        if (used != null && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(server, hand, used))) used.interact(server, hand);
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** Right-click in the air: the server player uses the item in that hand (Item.use). */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ServerPlayer server = Minecraft.m_91087_().connectedPlayer();
        InteractionResultHolder<ItemStack> result = server.m_21120_(hand).m_41720_().m_7203_(server.m_9236_(), server, hand);
        server.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /** Right-click on a block: the block's use, else the held block item is placed against the face hit. */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer server = Minecraft.m_91087_().connectedPlayer();
        Level level = server.m_9236_();
        BlockState clicked = level.m_8055_(hit.m_82425_());
        InteractionResult result = clicked.m_60734_().use(clicked, level, hit.m_82425_(), server, hand, hit);
        if (result.m_19077_()) return result;
        ItemStack stack = server.m_21120_(hand);
        if (!(stack.m_41720_() instanceof BlockItem item)) return InteractionResult.PASS;
        BlockPos pos = clicked.m_247087_() ? hit.m_82425_() : hit.m_82425_().m_142300_(hit.m_82434_());
        if (!level.m_8055_(pos).m_247087_()) return InteractionResult.FAIL;
        // The block's default state is always placed, unlike the game's BlockItem, which picks the
        // state from the placement context, such as facing.
        BlockState placed = item.m_40614_().m_49966_();
        level.m_7731_(pos, placed, 11);
        placed.m_60734_().setPlacedBy(level, pos, placed, server, stack);
        // The stack shrinks even for a creative player; the game leaves a creative player's stack
        // unchanged.
        stack.m_41774_(1);
        return InteractionResult.SUCCESS;
    }
}
