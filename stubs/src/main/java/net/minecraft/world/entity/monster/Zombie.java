// Stand-in for Minecraft 1.20.1's Zombie: the plain undead hostile mob the host spawns to try
// skills on. Two goals drive it: with no target it picks the nearest player it sees within its
// follow range scaled by that player's visibility (priority 1), and it walks at its target and
// hits it when close (priority 2).
package net.minecraft.world.entity.monster;

import java.util.Comparator;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        m_6274_().register(MemoryModuleType.f_26372_);
        f_21345_.m_25352_(1, new Goal() {
            @Override
            public boolean m_8036_() {
                return m_5448_() == null;
            }

            @Override
            public void m_8037_() {
                m_9236_().m_6907_().stream().filter(player -> player.m_6084_() && !player.m_5833_() && m_142582_(player)
                                && Math.sqrt(m_20280_(player)) <= Math.max(2.0D, m_21133_(Attributes.f_22277_) * player.m_20968_(Zombie.this)))
                        .min(Comparator.comparingDouble(Zombie.this::m_20280_)).ifPresent(Zombie.this::m_6710_);
            }
        });
        f_21345_.m_25352_(2, new Goal() {
            @Override
            public boolean m_8036_() {
                return m_5448_() != null && m_5448_().m_6084_();
            }

            @Override
            public void m_8037_() {
                LivingEntity target = m_5448_();
                m_21573_().m_5624_(target, 1.0D);
                // Fixed 3 damage every 20 ticks within 2 blocks; Minecraft's zombie hurts by its
                // attack damage attribute.
                if (f_19797_ % 20 == 0 && m_20280_(target) < 4.0D) {
                    target.m_6469_(m_269291_().m_269333_(Zombie.this), 3.0F);
                }
            }
        });
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }
}
