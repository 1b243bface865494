// Stand-in for the Mugging Villagers mod's thugs: a plain pathfinding mob.
package muggingvillagers;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Thug extends PathfinderMob {
    public Thug(EntityType<? extends Thug> type, Level level) {
        super(type, level);
    }
}
