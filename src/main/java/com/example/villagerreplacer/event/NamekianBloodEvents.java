/*
 * Drops rare Namekian blood bottles and grants the "unmerciful" advancement. drops rolls for a
 * bottle when isNamekian matches the dead entity, and awards the killer if it is a server player.
 * createBottle builds the marked potion. drink recognises that marker when a server player
 * finishes using the item, then stores a flag and the player's race in persistent data.
 */
package com.example.villagerreplacer.event;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class NamekianBloodEvents {

    private static final String BLOOD_ITEM = "VillagerReplacerNamekianBloodBottle";
    /**
     * This is the bound for the random draw: only a draw of 0 out of 0..4999 drops a bottle, so
     * about one matching death in 5000 does.
     */
    private static final int DROP_CHANCE = 5000;

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().f_46443_ || !isNamekian(dead)) return;
        if (dead.m_217043_().m_188503_(DROP_CHANCE) != 0) return;

        ItemStack blood = createBottle();
        event.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_(), dead.m_20189_(), blood));
        // The advancement goes only to a server player credited by the damage source, but the
        // bottle drops either way.
        if (event.getSource().m_7639_() instanceof ServerPlayer killer) award(killer);
    }

    public static ItemStack createBottle() {
        ItemStack blood = new ItemStack(Items.f_42589_);
        PotionUtils.m_43549_(blood, Potions.f_43593_);
        blood.m_41714_(Component.m_237113_("Bottle of Namekian Blood"));
        // This boolean marker is what drink checks, not the name or the potion, so renaming the
        // bottle does not stop it from working.
        blood.m_41784_().m_128379_(BLOOD_ITEM, true);
        return blood;
    }

    @SubscribeEvent
    public static void drink(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.getItem().m_41784_().m_128471_(BLOOD_ITEM)) return;
        player.getPersistentData().m_128379_("GrantedNamekianBlood", true);
        // The race that playerRace reports is stored beside the flag, and drinking again
        // overwrites both.
        player.getPersistentData().m_128359_("GrantedNamekianBloodBaseRace", com.example.villagerreplacer.data.VillagerCharacterData.playerRace(player));
        award(player);
        player.m_5661_(Component.m_237113_("Namekian blood now runs through you. Your offspring will inherit 50% Namekian and 50% of your " + com.example.villagerreplacer.data.VillagerCharacterData.playerRace(player).replace('_',' ') + " race."), false);
    }

    private static void award(ServerPlayer player) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(ResourceLocation.fromNamespaceAndPath("villager_replacer", "unmerciful"));
        // If the advancement is not loaded, nothing is awarded and no error is raised.
        if (advancement != null) player.m_8960_().m_135988_(advancement, "obtained_namekian_blood");
    }

    private static boolean isNamekian(LivingEntity entity) {
        // Any one of three tests marks the entity: the villager's normalized character race, the
        // entity type id, or three persistent race keys lowercased. Each is matched on "namek".
        if (entity instanceof Villager villager && com.example.villagerreplacer.data.VillagerCharacterData.normalizeRace(com.example.villagerreplacer.data.VillagerCharacterData.get(villager).getRaceName()).contains("namek")) return true;
        var type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // The path must contain "namek", but the full id string is tested for "namekian", so a
        // namespace containing "namekian" also matches.
        if (type != null && (type.m_135815_().contains("namek") || type.toString().contains("namekian"))) return true;
        var tag = entity.getPersistentData();
        return tag.m_128461_("dmz_race").toLowerCase().contains("namek")
                || tag.m_128461_("Race").toLowerCase().contains("namek")
                || tag.m_128461_("race").toLowerCase().contains("namek");
    }

    private NamekianBloodEvents() {}
}
