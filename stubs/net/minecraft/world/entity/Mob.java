// Stand-in for Minecraft's mob: a living entity with a target, goals, navigation, a look control and a leash.
// Its tick runs the target and goal selectors, then navigation and looking, unless it has no AI.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity m_5448_() { return target; }
    public LivingEntity getTarget() { return m_5448_(); }
    public void m_6710_(LivingEntity value) { target = value; }
    public void setTarget(LivingEntity value) { m_6710_(value); }
    public void m_21530_() { persistenceRequired = true; }

    public PathNavigation m_21573_() { return navigation; }
    public PathNavigation getNavigation() { return m_21573_(); }
    public LookControl m_21563_() { return lookControl; }
    public LookControl getLookControl() { return m_21563_(); }
    public void m_21557_(boolean value) { noAi = value; }
    public boolean isNoAi() { return noAi; }

    public void m_21463_(Entity holder, boolean broadcast) { leashHolder = holder; }

    /** Lets go of the leash (no lead item is dropped in the stand-in). */
    public void m_21455_(boolean broadcast, boolean dropLead) { leashHolder = null; }

    /** How hard this mob hits; there is no attack-damage attribute in the stand-in. */
    protected float attackDamage() { return 2f; }

    public boolean m_7327_(Entity target) { return target.m_6469_(m_269291_().m_269333_(this), attackDamage()); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (noAi || m_9236_() == null || m_9236_().f_46443_ || !m_6084_()) return;
        if (leashHolder != null && (leashHolder.m_213877_() || leashHolder.m_9236_() != m_9236_())) leashHolder = null;
        targetSelector.tick();
        goalSelector.tick();
        // Unlike Minecraft, which drops the leash beyond ten blocks, this stub never breaks it for
        // distance.
        if (leashHolder != null && m_20280_(leashHolder) > 36) navigation.m_5624_(leashHolder, 1.0);
        navigation.tick();
        lookControl.tick();
    }
    public boolean m_21532_() { return persistenceRequired; }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) {
        return data;
    }
}
