/*
 * Declares the mod's mob effect register and queues one harmful effect, "notoriety", built as an
 * empty anonymous subclass of MobEffect that adds no behavior of its own.
 */
package com.example.villagerreplacer.registry;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Mob effects registered by the mod. */
public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "villager_replacer");

    public static final RegistryObject<MobEffect> NOTORIETY =
            EFFECTS.register("notoriety", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xD71920) { });

    private ModEffects() {
    }
}
