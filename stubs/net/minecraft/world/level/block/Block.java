// Stand-in for Minecraft's block: one state, with the hooks the mod overrides.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) {
        super(properties);
    }

    public BlockState m_49966_() { return defaultState; }
    public BlockState defaultBlockState() { return m_49966_(); }
    public Properties properties() { return properties; }
    public FluidState fluid() { return FluidState.EMPTY; }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** The item of the same id, if one is registered (a block's BlockItem). */
    @Override
    public Item m_5456_() {
        Item item = ForgeRegistries.ITEMS.getValue(ForgeRegistries.BLOCKS.getKey(this));
        // Gives null when no matching BlockItem is registered, where the game gives the air item.
        return item instanceof BlockItem blockItem && blockItem.m_40614_() == this ? item : null;
    }

    /** A block drops its own item, whatever the tool. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        Item item = state.m_60734_().m_5456_();
        return item == null ? new ArrayList<>() : new ArrayList<>(List.of(new ItemStack(item)));
    }

    /** Drops the stack as an item entity at the block's centre. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Unlike the game, there is no doTileDrops game rule check and no random offset inside the
        // block.
        if (level.m_5776_() || stack.m_41619_()) return;
        ItemEntity drop = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        drop.setPickUpDelay(10);
        level.m_7967_(drop);
    }

    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public String toString() {
        var id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
