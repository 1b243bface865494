// Stand-in for the Vital Herbs mod: its herbologist profession and a few of its items (a herb and its seeds, an
// aura crystal, a tea), with the herb in its "vital_herbs:herbs" item tag.
package vitalherbs;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

public final class VitalHerbs {
    public static final String MOD_ID = "vital_herbs";
    public static final TagKey<Item> HERBS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(MOD_ID, "herbs"));
    public static final DeferredRegister<VillagerProfession> PROFESSIONS = DeferredRegister.create(ForgeRegistries.VILLAGER_PROFESSIONS, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final RegistryObject<VillagerProfession> HERBOLOGIST = PROFESSIONS.register("herbologist", () -> new VillagerProfession("herbologist"));
    public static final RegistryObject<Item> GINSENG = ITEMS.register("ginseng", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> GINSENG_SEEDS = ITEMS.register("ginseng_seeds", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> AURA_CRYSTAL = ITEMS.register("aura_crystal", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> GINSENG_TEA = ITEMS.register("ginseng_tea", () -> new Item(new Item.Properties().m_41487_(16)));

    public VitalHerbs(IEventBus modBus) {
        PROFESSIONS.register(modBus);
        ITEMS.register(modBus);
        // The game fills item tags from data packs, not code. LOW priority runs this after the
        // item register's NORMAL listener sets GINSENG, so get() does not throw.
        modBus.addListener(EventPriority.LOW, false, RegisterEvent.class, event -> {
            if (event.getForgeRegistry() == ForgeRegistries.ITEMS) HERBS.add(GINSENG.get());
        });
    }
}
