/*
 * Applies a debuff to a mob when it newly targets a Gloomstalker Hunter, provided both are at full
 * health and the Hunter stands in low light. Each mob's last seen target UUID is kept in a shared
 * weak map. onTargetChange and tickMob both feed observe, which fires only when the stored UUID
 * changes. forget and clearLevel drop entries for one mob or for a whole level.
 */
package com.lanvalia.rpgstyle;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public final class HunterChillOfDoomPassiveSystem {
    /**
     * Weak keys let a mob's entry vanish once nothing else holds the mob. The value is the UUID of
     * the last target seen, used to tell a new target from a repeated one.
     */
    private static final Map<Mob, UUID> OBSERVED_TARGETS = new WeakHashMap<>();

    private HunterChillOfDoomPassiveSystem() {
    }

    public static void onTargetChange(Mob mob, LivingEntity newTarget) {
        if (mob.m_9236_().m_5776_()) {
            return;
        }

        // If the mob already holds this target, only the memory is refreshed, so no debuff fires
        // here. Because the stored UUID now matches, later ticks will not fire for it either.
        if (currentTarget(mob) == newTarget) {
            remember(mob, newTarget);
            return;
        }

        observe(mob, newTarget);
    }

    public static void tickMob(Mob mob) {
        // Dead mobs, and any call on the client side, clear the entry so a later target counts as
        // new.
        if (mob.m_9236_().m_5776_() || !mob.m_6084_()) {
            forget(mob);
            return;
        }

        // Runs every tick, so a target set without a target-change callback (for example through
        // brain memory) is still caught on the next tick.
        observe(mob, currentTarget(mob));
    }

    private static LivingEntity currentTarget(Mob mob) {
        if (mob.m_5448_() != null) {
            return mob.m_5448_();
        }

        // Brain-driven mobs keep their target in memory; only read it when the memory is registered.
        Brain<?> brain = mob.m_6274_();
        return brain.m_21876_(MemoryModuleType.f_26372_, MemoryStatus.REGISTERED)
                ? brain.m_21952_(MemoryModuleType.f_26372_).orElse(null)
                : null;
    }

    private static void observe(Mob mob, LivingEntity target) {
        // The previous UUID must be read before remember overwrites it; otherwise every target
        // would look repeated.
        UUID previous = OBSERVED_TARGETS.get(mob);
        remember(mob, target);
        // Fires only on the first sighting of a different target. The mob and the player must both
        // be alive, not spectating and at full health. The player must be a level 12+ Hunter with
        // the gloomstalker subclass, standing at effective light below 13.
        if (target == null || target.m_20148_().equals(previous)
                || !(target instanceof ServerPlayer player) || !mob.m_6084_() || mob.m_5833_()
                || mob.m_21223_() < mob.m_21233_() || !player.m_6084_() || player.m_5833_()
                || player.m_21223_() < player.m_21233_()
                || PlayerClassState.getSelectedClass(player) != PlayerClass.HUNTER
                || PlayerClassState.getClassLevel(player) < 12
                || !"gloomstalker".equals(PlayerClassState.getSelectedSubclassId(player))
                || ClassAbilitySystem.getEffectiveLightLevel(player.m_9236_(), player.m_20183_()) >= 13) {
            return;
        }

        // 160 ticks is 8 seconds for each of the two effects.
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160));
        mob.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 160));
    }

    private static void remember(Mob mob, LivingEntity target) {
        if (target == null) {
            OBSERVED_TARGETS.remove(mob);
        } else {
            OBSERVED_TARGETS.put(mob, target.m_20148_());
        }
    }

    public static void forget(Mob mob) {
        OBSERVED_TARGETS.remove(mob);
    }

    public static void clearLevel(ServerLevel level) {
        // Called per level so that mobs from an unloading level do not linger until garbage
        // collection.
        OBSERVED_TARGETS.keySet().removeIf(mob -> mob.m_9236_() == level);
    }
}
