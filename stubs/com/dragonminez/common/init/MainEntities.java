// Stand-in for DragonMineZ's entity types: the space pod, the wish dragons and a ki blast.
package com.dragonminez.common.init;

import com.dragonminez.common.init.entities.SpacePodEntity;
import com.dragonminez.common.init.entities.dragon.DragonWishEntity;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MainEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "dragonminez");
    public static final RegistryObject<EntityType<SpacePodEntity>> SPACE_POD =
            ENTITIES.register("space_pod", () -> new EntityType<>(SpacePodEntity::new, 1.5f, 1.8f));
    public static final RegistryObject<EntityType<DragonWishEntity>> SHENRON =
            ENTITIES.register("shenron", () -> new EntityType<>(DragonWishEntity::new, 4f, 12f));
    public static final RegistryObject<EntityType<DragonWishEntity>> PORUNGA =
            ENTITIES.register("porunga", () -> new EntityType<>(DragonWishEntity::new, 4f, 12f));
    public static final RegistryObject<EntityType<KiBlastEntity>> KI_BLAST =
            ENTITIES.register("ki_blast", () -> new EntityType<>(KiBlastEntity::new, 0.5f, 0.5f));

    private MainEntities() {
    }
}
