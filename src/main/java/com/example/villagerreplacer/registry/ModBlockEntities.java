/*
 * Queues two block entity types on a deferred register in the "villager_replacer" namespace: one
 * for the egg block and one shared by every dragon ball block. Each supplier reads blocks from
 * ModBlocks, so it stays lazy inside register and runs only after those blocks exist.
 */
package com.example.villagerreplacer.registry;

import com.example.villagerreplacer.block.NamekianEggBlockEntity;
import com.example.villagerreplacer.block.PlayerDragonBallBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Block entity types registered by the mod. */
public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "villager_replacer");

    public static final RegistryObject<BlockEntityType<NamekianEggBlockEntity>> NAMEKIAN_EGG =
            BLOCK_ENTITIES.register("namekian_egg", () -> BlockEntityType.Builder
                    .m_155273_(NamekianEggBlockEntity::new, ModBlocks.NAMEKIAN_EGG.get()).m_58966_(null));

    /**
     * One type covers all seven ball blocks. The stream turns each RegistryObject in
     * PLAYER_DRAGON_BALLS into a Block array, so a ball added to that list joins this type with no
     * edit here.
     */
    public static final RegistryObject<BlockEntityType<PlayerDragonBallBlockEntity>> PLAYER_DRAGON_BALL =
            BLOCK_ENTITIES.register("player_dragon_ball", () -> BlockEntityType.Builder
                    .m_155273_(PlayerDragonBallBlockEntity::new,
                            ModBlocks.PLAYER_DRAGON_BALLS.stream().map(RegistryObject::get).toArray(Block[]::new))
                    .m_58966_(null));

    private ModBlockEntities() {
    }
}
