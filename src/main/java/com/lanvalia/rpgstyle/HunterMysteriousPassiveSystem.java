/*
 * Lets a class-level-10 gloomstalker HUNTER shed mob aggro once m_21223_ is at most 35% of
 * m_21233_. isActive checks the player, and shouldSuppressAggro adds the mob-immunity and distance
 * tests. tickMob applies the result: it clears the mob's m_5448_ target and two brain memories,
 * then, if it cleared anything, calls m_26573_ on m_21573_ and erases f_26370_.
 */
package com.lanvalia.rpgstyle;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public final class HunterMysteriousPassiveSystem {
    private HunterMysteriousPassiveSystem() {
    }

    /**
     * A null entity fails the instanceof test, so tickMob can pass an empty m_5448_. For example,
     * with m_21233_ at 20 the player qualifies at m_21223_ 7 or less.
     */
    public static boolean isActive(LivingEntity entity) {
        return entity instanceof ServerPlayer player
                && player.m_6084_()
                && !player.m_5833_()
                && PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER
                && PlayerClassState.getClassLevel(player) >= 10
                && "gloomstalker".equals(PlayerClassState.getSelectedSubclassId(player))
                && player.m_21223_() <= player.m_21233_() * 0.35;
    }

    public static boolean shouldSuppressAggro(Mob mob, LivingEntity target) {
        if (MobAggroCompat.isImmune(mob) || !isActive(target)) {
            return false;
        }
        // Mobs only keep aggro within half of their follow range.
        AttributeInstance followRange = mob.m_21051_(Attributes.f_22277_);
        // Falls back to 16 when the mob has no f_22277_ instance. For example, 32 halves to 16, so
        // suppression applies past a squared distance of 256.
        double range = followRange == null ? 16.0 : mob.m_21133_(Attributes.f_22277_);
        range *= 0.5;
        return mob.m_20280_(target) > range * range;
    }

    public static void tickMob(Mob mob) {
        if (MobAggroCompat.isImmune(mob)) {
            return;
        }
        boolean changed = false;
        if (shouldSuppressAggro(mob, mob.m_5448_())) {
            mob.m_6710_(null);
            changed = true;
        }

        var brain = mob.m_6274_();
        for (var memory : List.of(MemoryModuleType.f_26372_, MemoryModuleType.f_217782_)) {
            if (brain.m_21876_(memory, MemoryStatus.REGISTERED)
                    && brain.m_21952_(memory).filter(target -> shouldSuppressAggro(mob, target)).isPresent()) {
                brain.m_21936_(memory);
                changed = true;
            }
        }
        if (changed) {
            mob.m_21573_().m_26573_();
            brain.m_21936_(MemoryModuleType.f_26370_);
        }
    }
}
