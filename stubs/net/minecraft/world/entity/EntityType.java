// Stand-in for Minecraft's entity type: a factory, a size and an id in the entity registry.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<Villager> f_20492_ = register("villager", Villager::new, 0.6f, 1.95f);
    public static final EntityType<Villager> VILLAGER = f_20492_;
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player", null, 0.6f, 1.8f);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, 1.4f, 2.7f);
    /**
     * No factory is given here, so creating an item entity gives null, unlike the game, whose item
     * type builds an ItemEntity.
     */
    public static final EntityType<ItemEntity> ITEM = register("item", null, 0.25f, 0.25f);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height) {
        return ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), new EntityType<>(factory, width, height));
    }

    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }
    public T create(Level level) { return m_20615_(level); }
    public float width() { return width; }
    public float height() { return height; }

    public String name() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        if (id == null) return "entity";
        String path = id.m_135815_();
        return Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ');
    }
}
