// Stand-in for Minecraft 1.20.1's Zombie: the plain undead hostile mob the host spawns to try
// skills on. It walks at its target and hits it when close.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        m_6274_().register(MemoryModuleType.f_26372_);
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }

    @Override
    protected void aiStep() {
        super.aiStep();
        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_()) {
            m_21573_().m_5624_(target, 1.0D);
            if (f_19797_ % 20 == 0 && m_20280_(target) < 4.0D) {
                target.m_6469_(m_269291_().m_269333_(this), 3.0F);
            }
        }
    }
}
