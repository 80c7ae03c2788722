/*
 * Runs a HUNTER predator and prey loop from class level 4. Gaining INSIGHT grants PREDATOR, and
 * each qualifying hit by a PREDATOR player marks its target with PREY. Repeat hits on a PREY
 * target raise PREDATOR's amplifier, and damage against PREY scales with it. attackingPredator is
 * the shared gate for amplifyDamage and onAttackDamage. Killing PREY ends PREDATOR, and level-10
 * bloodhounds get a fresh one.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

public final class HunterPrimeTargetPassiveSystem {
    private HunterPrimeTargetPassiveSystem() {
    }

    private static boolean isUnlocked(ServerPlayer player) {
        return player.m_6084_()
                && !player.m_5833_()
                && PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER
                && PlayerClassState.getClassLevel(player) >= 4;
    }

    public static void tickPlayer(ServerPlayer player) {
        if (!isUnlocked(player)) {
            clearPlayer(player);
        }
    }

    public static void onInsightGained(ServerPlayer player) {
        if (!isUnlocked(player)) {
            return;
        }
        MobEffectInstance predator = player.m_21124_(LanvaLiaMod.PREDATOR.get());
        // Refreshes PREDATOR to 240 ticks but keeps its amplifier, capped at 2, instead of raising
        // it.
        int amplifier = predator == null ? 0 : Math.min(2, predator.m_19564_());
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.PREDATOR.get(), 240, amplifier));
    }

    /**
     * A non-null result is a player who already has PREDATOR, so callers can read that effect
     * without a null check.
     */
    private static ServerPlayer attackingPredator(LivingEntity target, DamageSource source) {
        if (!(source.m_7639_() instanceof ServerPlayer player) || player == target || !isUnlocked(player)
                || !player.m_21023_(LanvaLiaMod.PREDATOR.get())) {
            return null;
        }
        if (source.m_276093_(DamageTypes.f_268440_) || (source.m_7640_() != player && !(source.m_7640_() instanceof Projectile))) {
            return null;
        }
        return player;
    }

    public static float amplifyDamage(LivingEntity target, DamageSource source, float amount) {
        ServerPlayer player = attackingPredator(target, source);
        if (amount <= 0.0F || player == null || !target.m_21023_(LanvaLiaMod.PREY.get())) {
            return amount;
        }
        // Each predator stack adds 10% damage against prey, up to three stacks.
        int predatorStacks = Math.min(3, player.m_21124_(LanvaLiaMod.PREDATOR.get()).m_19564_() + 1);
        return amount * (1.0F + 0.10F * predatorStacks);
    }

    public static void onAttackDamage(LivingEntity target, DamageSource source) {
        ServerPlayer player = attackingPredator(target, source);
        if (player == null) {
            return;
        }
        boolean wasPrey = target.m_21023_(LanvaLiaMod.PREY.get());
        // Switching to a new target while other prey is nearby drops the predator buff.
        boolean otherPrey = !wasPrey && !player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(16.0),
                entity -> entity != player && entity.m_6084_() && !entity.m_5833_()
                        && entity.m_21023_(LanvaLiaMod.PREY.get())
                        && entity.m_20280_(player) <= 256.0
        ).isEmpty();
        // Returning here leaves the new target without PREY.
        if (otherPrey) {
            clearPlayer(player);
            return;
        }
        if (wasPrey) {
            MobEffectInstance predator = player.m_21124_(LanvaLiaMod.PREDATOR.get());
            // Only repeat hits on PREY step the amplifier from 0 to 1 to 2, and each step keeps
            // the remaining m_19557_. The first hit on a fresh target only marks it.
            if (predator.m_19564_() < 2) {
                player.m_7292_(new MobEffectInstance(LanvaLiaMod.PREDATOR.get(),
                        predator.m_19557_(), predator.m_19564_() + 1));
            }
        }
        // Each hit that gets this far renews PREY for 160 ticks, so steady hits keep the target
        // marked.
        target.m_7292_(new MobEffectInstance(LanvaLiaMod.PREY.get(), 160));
    }

    public static void onDeath(LivingEntity victim, DamageSource source) {
        if (!victim.m_21023_(LanvaLiaMod.PREY.get())) {
            return;
        }
        LivingEntity killer = source.m_7639_() instanceof LivingEntity entity ? entity : victim.m_21232_();
        if (killer instanceof ServerPlayer player) {
            // Any player credited with the kill loses PREDATOR before the bloodhound check,
            // whether or not they are unlocked.
            clearPlayer(player);
            if (player != victim && isUnlocked(player)
                    && PlayerClassState.getClassLevel(player) >= 10
                    && "bloodhound".equals(PlayerClassState.getSelectedSubclassId(player))) {
                player.m_7292_(new MobEffectInstance(LanvaLiaMod.PREDATOR.get(), 240, 0));
            }
        }
    }

    public static void clearPlayer(ServerPlayer player) {
        player.m_21195_(LanvaLiaMod.PREDATOR.get());
    }
}
