/*
 * Handles a death event for the bloodhound hunter passive. The killer is the source's causing
 * entity when it is living; otherwise it comes from the victim's m_21232_. A qualifying hunter of
 * level 12 or above gets SURGE for 60 ticks, or has a running SURGE extended by 40 ticks.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class HunterUnrelentingPassiveSystem {

    private HunterUnrelentingPassiveSystem() {
    }

    public static void onDeath(LivingEntity victim, DamageSource source) {
        LivingEntity killer = source.m_7639_() instanceof LivingEntity direct ? direct : victim.m_21232_();
        if (!(killer instanceof ServerPlayer player)
                || player == victim
                || !player.m_6084_()
                || player.m_5833_()
                || PlayerClassState.getSelectedClass(player) != PlayerClass.HUNTER
                || PlayerClassState.getClassLevel(player) < 12
                || !"bloodhound".equals(PlayerClassState.getSelectedSubclassId(player))) {
            return;
        }

        MobEffectInstance current = player.m_21124_(LanvaLiaMod.SURGE.get());
        if (current == null) {
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.SURGE.get(), 3 * 20));
        } else if (!current.m_267577_()) {
            // The sum is done as a long and capped so it cannot overflow int. The rebuilt instance
            // keeps the old amplifier and flags.
            int duration = (int) Math.min(Integer.MAX_VALUE, current.m_19557_() + 2L * 20);
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.SURGE.get(), duration,
                    current.m_19564_(), current.m_19571_(), current.m_19572_(), current.m_19575_()));
        }
    }
}
