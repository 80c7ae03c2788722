// Stand-in for Minecraft 1.20.1's Mob: a target set through LivingChangeTargetEvent, goals that
// run each tick, straight-line navigation, a look control and a brain of memories.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final MoveControl moveControl = new MoveControl(this);
    private final Brain<?> brain = new Brain<>();
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity m_5448_() {
        return target;
    }

    /** Sets the attack target; listeners may replace it or cancel the change. */
    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        target = event.getNewTarget();
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public MoveControl m_21566_() {
        return moveControl;
    }

    public Brain<?> m_6274_() {
        return brain;
    }

    /** The aggressive flag only changes how a mob is drawn. */
    public void m_21561_(boolean aggressive) {
    }

    @Override
    protected void aiStep() {
        if (target != null && !target.m_6084_()) {
            m_6710_(null);
        }
        navigation.tick();
        f_21345_.tick();
    }
}
