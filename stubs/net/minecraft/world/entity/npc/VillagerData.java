// Stand-in for Minecraft's villager data: here only the profession.
package net.minecraft.world.entity.npc;

public final class VillagerData {
    private final VillagerProfession profession;

    public VillagerData(VillagerProfession profession) {
        this.profession = profession;
    }

    public VillagerProfession m_35571_() { return profession; }
    public VillagerData setProfession(VillagerProfession value) { return new VillagerData(value); }
}
