/*
 * Mod entry point whose constructor does all startup work in a fixed order. RagaBallPackInstaller
 * runs first, then each deferred register is attached to the mod event bus and the network channel
 * is set up. A common-setup listener then patches the dragon ball block entity type from
 * MainBlockEntities so its valid-block set also holds every block in
 * ModBlocks.PLAYER_DRAGON_BALLS. Because that patch calls get() on registry objects, it is
 * deferred to setup and not run in the constructor.
 */
package com.example.villagerreplacer;

import com.example.villagerreplacer.data.RagaBallPackInstaller;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.registry.ModBlockEntities;
import com.example.villagerreplacer.registry.ModBlocks;
import com.example.villagerreplacer.registry.ModEffects;
import com.example.villagerreplacer.registry.ModSounds;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(VillagerReplacer.MOD_ID)
public final class VillagerReplacer {
    public static final String MOD_ID = "villager_replacer";

    public VillagerReplacer() {
        RagaBallPackInstaller.ensureInstalled();
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The deferred registers are attached here so their entries exist by common setup, which
        // the listener below depends on when it reads PLAYER_DRAGON_BALLS.
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        NetworkHandler.register();
        // Adds the player dragon ball blocks to the valid block set of the DMZ dragon ball block entity type.
        modBus.addListener((final FMLCommonSetupEvent event) -> event.enqueueWork(() -> {
            try {
                java.lang.reflect.Field ballsField = null;
                // Takes the first declared field assignable to Set, in getDeclaredFields order,
                // without checking its name.
                for (java.lang.reflect.Field field : net.minecraft.world.level.block.entity.BlockEntityType.class.getDeclaredFields()) {
                    if (java.util.Set.class.isAssignableFrom(field.getType())) { ballsField = field; break; }
                }
                if (ballsField == null) return;
                ballsField.setAccessible(true);
                @SuppressWarnings("unchecked")
                var type = (net.minecraft.world.level.block.entity.BlockEntityType<com.dragonminez.common.init.block.entity.DragonBallBlockEntity>) com.dragonminez.common.init.MainBlockEntities.DRAGON_BALL_BLOCK_ENTITY.get();
                @SuppressWarnings("unchecked") var old = (java.util.Set<net.minecraft.world.level.block.Block>) ballsField.get(type);
                // The old set is copied into a new mutable HashSet, so adding works whatever the
                // stored set allows, and existing entries are kept.
                var expanded = new java.util.HashSet<>(old);
                ModBlocks.PLAYER_DRAGON_BALLS.forEach(ball -> expanded.add(ball.get()));
                // The field is written on the registered type instance itself, so everything
                // holding that type sees the expanded set.
                ballsField.set(type, expanded);
            } catch (Exception ignored) {
                // Leave the original block set unchanged if the field cannot be patched.
            }
        }));
    }
}
