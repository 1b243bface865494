/*
 * Declares the mod's sound event register and queues two sound events, each built from a
 * ResourceLocation in the "villager_replacer" namespace.
 */
package com.example.villagerreplacer.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Sound events registered by the mod. */
public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "villager_replacer");

    /**
     * The register key and the location given to the sound event use the same path, so each
     * event's id matches the name it is registered under. Change both together.
     */
    public static final RegistryObject<SoundEvent> NOT_READY_ROAR =
            SOUNDS.register("not_ready_roar", () -> SoundEvent.m_262824_(
                    ResourceLocation.fromNamespaceAndPath("villager_replacer", "not_ready_roar")));
    public static final RegistryObject<SoundEvent> RAGA_CELESTIAL_CHIME =
            SOUNDS.register("raga_celestial_chime", () -> SoundEvent.m_262824_(
                    ResourceLocation.fromNamespaceAndPath("villager_replacer", "raga_celestial_chime")));

    private ModSounds() {
    }
}
