/*
 * Builds a per-player observation counter while a HUNTER of level 2 or higher keeps a qualifying
 * mob in view, and turns a full counter into the INSIGHT effect. The counter and the observing
 * flag live in persistent data under PROGRESS_TAG and OBSERVING_TAG, written at the end of each
 * tickPlayer call. Gaining INSIGHT calls HunterPrimeTargetPassiveSystem.onInsightGained.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;

public final class HunterObservantPassiveSystem {
    /**
     * Counter ceiling: progress rises by one per tickPlayer call while observing and falls by one
     * otherwise.
     */
    public static final int OBSERVATION_TICKS = 100;

    private static final String PROGRESS_TAG = "LanvaLiaObservantProgress";
    private static final String OBSERVING_TAG = "LanvaLiaObservantActive";
    private static final double AIM_DOT = Math.cos(Math.toRadians(35.0));

    private HunterObservantPassiveSystem() {
    }

    public static void tickPlayer(ServerPlayer player) {
        if (!player.m_6084_()
                || player.m_5833_()
                || PlayerClassState.getSelectedClass(player) != PlayerClass.HUNTER
                || PlayerClassState.getClassLevel(player) < 2) {
            clearPlayer(player);
            return;
        }

        MobEffectInstance insight = player.m_21124_(LanvaLiaMod.INSIGHT.get());
        // Amplifier 1 is the highest this code grants, so progress is wiped instead of counted
        // while it holds.
        if (insight != null && insight.m_19564_() >= 1) {
            resetProgress(player);
            return;
        }

        // Observing means looking at a hostile or neutral mob 8 to 12 blocks away with line of sight.
        Vec3 look = player.m_20154_();
        boolean observed = !player.m_9236_().m_6443_(
                        Mob.class,
                        player.m_20191_().m_82400_(12.0),
                        mob -> {
                            double distance = player.m_20280_(mob);
                            return mob.m_6084_()
                                    && !mob.m_5833_()
                                    && (mob instanceof Enemy || mob instanceof NeutralMob)
                                    && distance >= 64.0
                                    && distance <= 144.0
                                    && look.m_82526_(mob.m_146892_().m_82546_(player.m_146892_()).m_82541_()) >= AIM_DOT
                                    && player.m_142582_(mob);
                        }
                )
                .isEmpty();

        // Clamped to 0..100. For example, 40 calls watching followed by 10 looking away leaves 30.
        int ticks = Math.max(0, Math.min(OBSERVATION_TICKS, getProgressTicks(player) + (observed ? 1 : -1)));
        if (ticks == OBSERVATION_TICKS) {
            // The first fill grants amplifier 0, and a fill while INSIGHT is still active upgrades
            // it to 1; each lasts 460 ticks. onInsightGained runs only when m_7292_ returns true.
            int amplifier = insight == null ? 0 : 1;
            if (player.m_7292_(new MobEffectInstance(LanvaLiaMod.INSIGHT.get(), 460, amplifier))) {
                HunterPrimeTargetPassiveSystem.onInsightGained(player);
            }
            ticks = 0;
            // After a fill, OBSERVING_TAG is stored as true only if this was the first INSIGHT.
            observed = insight == null;
        }
        player.getPersistentData().m_128405_(PROGRESS_TAG, ticks);
        player.getPersistentData().m_128379_(OBSERVING_TAG, observed);
    }

    public static int getProgressTicks(ServerPlayer player) {
        return player.getPersistentData().m_128451_(PROGRESS_TAG);
    }

    public static boolean isObserving(ServerPlayer player) {
        return player.getPersistentData().m_128471_(OBSERVING_TAG);
    }

    public static void resetProgress(ServerPlayer player) {
        player.getPersistentData().m_128473_(PROGRESS_TAG);
        player.getPersistentData().m_128473_(OBSERVING_TAG);
    }

    public static void clearPlayer(ServerPlayer player) {
        resetProgress(player);
        player.m_21195_(LanvaLiaMod.INSIGHT.get());
    }
}
