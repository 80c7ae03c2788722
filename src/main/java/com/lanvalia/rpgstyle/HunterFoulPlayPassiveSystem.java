/*
 * Grants a class-level-7 HUNTER the BRUTAL_FOLLOW_UP effect for 100 ticks when they kill a victim
 * that has ENSNARED or f_19597_. The effect is then spent on their next qualifying hit, and that
 * hit gives DAZED for 40 ticks to a target with f_19597_. onDeath grants the effect,
 * onAttackDamage spends it, and tickPlayer strips it once isUnlocked fails.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

public final class HunterFoulPlayPassiveSystem {
    private HunterFoulPlayPassiveSystem() {
    }

    private static boolean isUnlocked(ServerPlayer player) {
        return player.m_6084_()
                && !player.m_5833_()
                && PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER
                && PlayerClassState.getClassLevel(player) >= 7;
    }

    public static void onDeath(LivingEntity victim, DamageSource source) {
        if (!victim.m_21023_(LanvaLiaMod.ENSNARED.get()) && !victim.m_21023_(MobEffects.f_19597_)) {
            return;
        }
        // Credits the source's m_7639_ only when it is a ServerPlayer; otherwise it falls back to
        // the victim's m_21232_, so a player recorded there still gets the grant.
        LivingEntity killer = source.m_7639_() instanceof ServerPlayer player ? player : victim.m_21232_();
        if (killer instanceof ServerPlayer player && player != victim && isUnlocked(player)) {
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.BRUTAL_FOLLOW_UP.get(), 100));
        }
    }

    public static void onAttackDamage(LivingEntity target, DamageSource source) {
        if (!(source.m_7639_() instanceof ServerPlayer player) || player == target || !isUnlocked(player)) {
            return;
        }
        // A hit reaches the buff only if the player or a Projectile dealt it directly and it is
        // not of type f_268440_.
        if (source.m_276093_(DamageTypes.f_268440_) || (source.m_7640_() != player && !(source.m_7640_() instanceof Projectile))) {
            return;
        }
        // The follow-up buff is consumed by the hit, whether or not the target is slowed.
        if (player.m_21195_(LanvaLiaMod.BRUTAL_FOLLOW_UP.get()) && target.m_21023_(MobEffects.f_19597_)) {
            target.m_7292_(new MobEffectInstance(LanvaLiaMod.DAZED.get(), 40));
        }
    }

    public static void tickPlayer(ServerPlayer player) {
        if (!isUnlocked(player)) {
            clearPlayer(player);
        }
    }

    public static void clearPlayer(ServerPlayer player) {
        player.m_21195_(LanvaLiaMod.BRUTAL_FOLLOW_UP.get());
    }
}
