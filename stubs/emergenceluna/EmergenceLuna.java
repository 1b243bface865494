// Stand-in for the Emergence Luna mod: the villager professions this mod's code maps to jobs.
package emergenceluna;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class EmergenceLuna {
    public static final String MOD_ID = "emergence_luna";
    public static final DeferredRegister<VillagerProfession> PROFESSIONS = DeferredRegister.create(ForgeRegistries.VILLAGER_PROFESSIONS, MOD_ID);
    public static final RegistryObject<VillagerProfession> LUMBERJACK = PROFESSIONS.register("profession_lumberjack", () -> new VillagerProfession("lumberjack"));
    public static final RegistryObject<VillagerProfession> BOTANIST = PROFESSIONS.register("profession_botanist", () -> new VillagerProfession("botanist"));

    public EmergenceLuna(IEventBus modBus) {
        PROFESSIONS.register(modBus);
    }
}
