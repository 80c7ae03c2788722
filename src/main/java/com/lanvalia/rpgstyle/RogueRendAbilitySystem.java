/*
 * Implements Rend, a rogue skill unlocked at class level 6 that costs 30 energy and has a 400 tick
 * cooldown. A use draws an arc of red dust, then hits every entity within 2 blocks that is in
 * front of the player and not hidden behind blocks. Damage comes from the held weapon, scaled by
 * subclass augments, and each hit applies Wounded plus either Insane or Frightened. The game time
 * at which Rend's Wounded should end is stored on the target, so onAttackDamage can later strip
 * Wounded and Frightened only while they are still Rend's. Rend hits use their own damage source,
 * which isRendDamage and tryTriggerExploitKill recognise.
 */
package com.lanvalia.rpgstyle;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class RogueRendAbilitySystem {
    public static final String REND_ID = "rogue_rend";
    private static final int UNLOCK_LEVEL = 6;
    private static final int ENERGY_COST = 30;
    private static final int COOLDOWN_TICKS = 400;
    private static final int WOUNDED_DURATION_TICKS = 160;
    /**
     * Holds the game tick at which Rend's Wounded should expire. isRendEffect and onAttackDamage
     * read it.
     */
    private static final String WOUNDED_UNTIL_TAG = "LanvaLiaRendWoundedUntil";
    private static final double RANGE_SQUARED = 4.0D;
    private static final DustParticleOptions SLASH = new DustParticleOptions(new Vector3f(0.9F, 0.04F, 0.06F), 1.0F);

    private RogueRendAbilitySystem() {
    }

    public static void tryUseRend(ServerPlayer player) {
        // This first check fails silently. The later checks tell the player why the skill cannot
        // be used.
        if (!player.m_6084_() || player.m_5833_() || PlayerClassState.getSelectedClass(player) != PlayerClass.ROGUE) {
            return;
        }

        Component name = Component.m_237115_("skill.lanvalia.rogue.rend");
        if (PlayerClassState.getClassLevel(player) < UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", name), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, REND_ID);
        if (cooldown > 0) {
            player.m_5661_(Component.m_237110_(
                    "message.lanvalia.skill_cooldown",
                    name,
                    String.format(Locale.ROOT, "%.1f", cooldown / 20.0D)
            ), true);
            return;
        }
        if (PlayerClassState.getCurrentEnergy(player) < ENERGY_COST) {
            player.m_5661_(Component.m_237110_(
                    "message.lanvalia.skill_not_enough_energy",
                    name,
                    ENERGY_COST
            ), true);
            return;
        }

        double yaw = Math.toRadians(player.m_146908_());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        render(player, forward);
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - ENERGY_COST);
        PlayerClassState.setCooldownTicks(player, REND_ID, COOLDOWN_TICKS);

        // Example: 10 weapon damage becomes 8 with the trickster augment or 15 with the assassin
        // one. Both need augment 3 but different subclasses, so they never stack.
        float damage = (float) ClassAbilitySystem.getHeldWeaponDamage(player);
        boolean envenomedBlade = PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                && "trickster".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 3);
        if (envenomedBlade) {
            damage *= 0.80F;
        }
        boolean exploit = PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                && "assassin".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 3)
                && player.m_21023_(LanvaLiaMod.OPPORTUNIST.get());
        if (exploit) {
            damage *= 1.5F;
            // Opportunist is consumed here, so the 1.5 multiplier applies to one Rend use.
            player.m_21195_(LanvaLiaMod.OPPORTUNIST.get());
        }

        // The 2.0 box growth covers the 2 block reach, and the predicate trims the box corners
        // using the squared range.
        for (Entity target : player.m_284548_().m_6249_(
                player,
                player.m_20191_().m_82400_(2.0D),
                entity -> entity.m_6084_() && !entity.m_5833_() && entity.m_6087_() && player.m_20280_(entity) <= RANGE_SQUARED
        )) {
            // Only hit targets in front of the player
            Vec3 toTarget = target.m_20182_().m_82546_(player.m_20182_());
            // Uses only the horizontal offset. A dot product of zero or less means level with or
            // behind the player's side plane.
            if (new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_).m_82526_(forward) <= 0.0D) {
                continue;
            }

            // Skip targets hidden behind blocks
            Vec3 eye = player.m_146892_();
            Vec3 targetCenter = target.m_20191_().m_82399_();
            HitResult block = player.m_284548_().m_45547_(new ClipContext(
                    eye,
                    targetCenter,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));
            // A block hit counts only if it lies nearer the eye than the target's center, so
            // blocks beyond the target do not stop the hit.
            if (block.m_6662_() != HitResult.Type.MISS && eye.m_82557_(block.m_82450_()) < eye.m_82557_(targetCenter)) {
                continue;
            }

            // Each target gets its own source carrying its UUID and the exploit flag, which
            // tryTriggerExploitKill reads.
            target.m_6469_(new RendDamageSource(player, target, exploit), damage);
            if (target instanceof LivingEntity living && living.m_6084_()) {
                living.m_7292_(new MobEffectInstance(LanvaLiaMod.WOUNDED.get(), WOUNDED_DURATION_TICKS, 0, false, true, true));
                MobEffectInstance wounded = living.m_21124_(LanvaLiaMod.WOUNDED.get());
                // The marker is written only when the effect now on the target still matches the 0
                // and 160 given above. Otherwise no marker is written, and onAttackDamage leaves
                // this Wounded in place.
                if (wounded != null && wounded.m_19564_() == 0 && wounded.m_19557_() == WOUNDED_DURATION_TICKS) {
                    // Example: applied at game time 1000, the marker holds 1160.
                    living.getPersistentData().m_128356_(WOUNDED_UNTIL_TAG, living.m_9236_().m_46467_() + WOUNDED_DURATION_TICKS);
                }
                if (envenomedBlade) {
                    living.m_7292_(new MobEffectInstance(LanvaLiaMod.INSANE.get(), WOUNDED_DURATION_TICKS, 0, false, true, true));
                } else {
                    ClassAbilitySystem.applyRendFrightened(player, living);
                }
            }
        }

        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8F, 0.9F);
    }

    public static void onAttackDamage(LivingEntity target, float damage) {
        // Hits of 2.0 or less leave Rend's effects untouched.
        if (damage <= 2.0F) {
            return;
        }

        // Wounded is removed, and its damage schedule cleared, only while it is still Rend's own
        // instance.
        if (isRendEffect(target, LanvaLiaMod.WOUNDED.get(), WOUNDED_UNTIL_TAG) && target.m_21195_(LanvaLiaMod.WOUNDED.get())) {
            WoundedEffect.clearDamageSchedule(target);
        }

        if (isRendEffect(target, LanvaLiaMod.FRIGHTENED.get(), "LanvaLiaRendFrightenedUntil")) {
            ClassAbilitySystem.clearRendFrightened(target);
        }

        // Both markers are removed whichever branch ran, so one heavy hit ends Rend's claim on the
        // effects even when they were not Rend's.
        target.getPersistentData().m_128473_(WOUNDED_UNTIL_TAG);
        target.getPersistentData().m_128473_("LanvaLiaRendFrightenedUntil");
    }

    public static boolean tryTriggerExploitKill(ServerPlayer rogue, LivingEntity victim, DamageSource source) {
        // Fires only for an exploit Rend source aimed at this exact victim and caused by the same
        // living rogue.
        if (source instanceof RendDamageSource rend
                && rend.exploit
                && rend.targetId.equals(victim.m_20148_())
                && source.m_7639_() == rogue
                && rogue.m_6084_()
                && PlayerClassState.getSelectedClass(rogue) == PlayerClass.ROGUE) {
            ClassAbilitySystem.maximizeRogueCloakAndDagger(rogue);
            return true;
        }
        return false;
    }

    /**
     * Lets other systems tell Rend hits apart, since Rend's source names the player as both direct
     * and causing entity.
     */
    public static boolean isRendDamage(DamageSource source) {
        return source instanceof RendDamageSource;
    }

    // True when the current effect is still the one applied by Rend
    private static boolean isRendEffect(LivingEntity target, MobEffect effect, String untilTag) {
        // Example: with the marker at 1160 and the time at 1050, remaining is 110. An instance
        // still counting down from Rend's 160 passes, while a 300 tick reapplication fails the
        // duration test. The +1 allows one tick of slack.
        long remaining = target.getPersistentData().m_128454_(untilTag) - target.m_9236_().m_46467_();
        MobEffectInstance current = target.m_21124_(effect);
        return remaining > 0L
                && current != null
                && !current.m_267577_()
                && current.m_19564_() == 0
                && current.m_19557_() <= remaining + 1L;
    }

    private static void render(ServerPlayer player, Vec3 forward) {
        // The arc center sits 1.5 blocks ahead, at 0.55 of the player's height. lateral is forward
        // turned a quarter turn in the horizontal plane.
        Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D).m_82549_(forward.m_82490_(1.5D));
        Vec3 lateral = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        for (int i = 0; i <= 36; i++) {
            // across runs from -1 to 1 over 37 points. i 0 sits 1.35 to one side and 0.30 back,
            // and i 18 sits at the center, so both ends bend toward the player.
            double across = i / 36.0D * 2.0D - 1.0D;
            Vec3 point = center.m_82549_(lateral.m_82490_(across * 1.35D)).m_82546_(forward.m_82490_(across * across * 0.30D));
            player.m_284548_().m_8767_(SLASH, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private static final class RendDamageSource extends DamageSource {
        private final UUID targetId;
        private final boolean exploit;

        private RendDamageSource(ServerPlayer owner, Entity target, boolean exploit) {
            // The owner is both the direct and the causing entity, which is why
            // RogueFlashStepAbilitySystem filters Rend hits out with isRendDamage.
            super(owner.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                    .m_246971_(DamageTypes.f_268464_), owner, owner);
            this.targetId = target.m_20148_();
            this.exploit = exploit;
        }
    }
}
