/*
 * Implements the Hunter's close-range stab, which runs in one of three modes. In plain mode the
 * stab slows the target and pushes the player back, farther the more health they have lost. The
 * bloodhound mode stabs harder and applies Disfigured. The gloomstalker mode, which needs Insight,
 * teleports behind a target up to 10 blocks away. tryUse checks level, cooldown and energy, picks
 * the mode, then spends 15 energy and sets a 17 second cooldown. A multi-pulse retreat is stored
 * in RETREATS, and tickPlayer applies the remaining pulses every other tick until they run out or
 * clearPlayer cancels them.
 */
package com.lanvalia.rpgstyle;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class HunterDisengageAbilitySystem {
    public static final String DISENGAGE_ID = "hunter_disengage";
    /**
     * Reach in blocks for the plain and bloodhound stab.
     */
    private static final double RANGE = 1.5;
    /**
     * Keyed by player UUID and holds at most one retreat per player, because beginRetreat removes
     * any old entry first.
     */
    private static final Map<UUID, Retreat> RETREATS = new HashMap<>();
    private static final DustParticleOptions KNIFE = new DustParticleOptions(
            new Vector3f(0.8F, 0.84F, 0.9F), 0.7F);

    private HunterDisengageAbilitySystem() {
    }

    public static void tryUse(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || PlayerClassState.getSelectedClass(player) != PlayerClass.HUNTER) {
            return;
        }

        var skillName = Component.m_237115_("skill.lanvalia.hunter.disengage");
        if (PlayerClassState.getClassLevel(player) < 5) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", skillName), true);
            return;
        }
        if (HunterTripwireAbilitySystem.isPlacing(player)) {
            player.m_5661_(Component.m_237115_("message.lanvalia.tripwire.finish_first"), true);
            return;
        }

        int remaining = PlayerClassState.getCooldownTicks(player, DISENGAGE_ID);
        if (remaining > 0) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown",
                    skillName, String.format(Locale.ROOT, "%.1f", remaining / 20.0)), true);
            return;
        }
        if (PlayerClassState.getCurrentEnergy(player) < 15) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", skillName, 15), true);
            return;
        }

        boolean bloodhoundMode = PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                && "bloodhound".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.HUNTER, 2);
        boolean gloomstalkerMode = PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                && "gloomstalker".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.HUNTER, 2)
                && player.m_21023_(LanvaLiaMod.INSIGHT.get());

        // A target already within 3 blocks gets a plain disengage instead of the surprise teleport.
        Entity target = findTarget(player, gloomstalkerMode ? 10.0 : RANGE);
        // If the 1.5-block search then finds nothing, the player gets the plain no-target message,
        // since the mode has already been switched off.
        if (gloomstalkerMode && target != null && player.m_20280_(target) <= 9.0) {
            gloomstalkerMode = false;
            target = findTarget(player, RANGE);
        }
        if (target == null) {
            player.m_5661_(Component.m_237115_(gloomstalkerMode
                    ? "message.lanvalia.surprise.no_target"
                    : "message.lanvalia.disengage.no_target"), true);
            return;
        }

        Vec3 surpriseDestination = gloomstalkerMode ? findSurpriseDestination(player, target) : null;
        if (gloomstalkerMode && surpriseDestination == null) {
            player.m_5661_(Component.m_237115_("message.lanvalia.surprise.blocked"), true);
            return;
        }

        // Missing health counted in hearts, e.g. 20 max and 11 current gives 4.5.
        double missingHearts = Math.max(0.0, (player.m_21233_() - player.m_21223_()) / 2.0);
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 15);
        // 17 seconds, i.e. 340 ticks.
        PlayerClassState.setCooldownTicks(player, DISENGAGE_ID, 17 * 20);
        ShroudedEffect.reveal(player);
        if (bloodhoundMode) {
            // Bloodhound mode does not retreat, so any retreat still running from an earlier use
            // is cancelled.
            clearPlayer(player);
        }
        if (gloomstalkerMode) {
            clearPlayer(player);
            Vec3 origin = player.m_20182_();
            // Vector from the player's eye at the destination to the target's centre. Yaw is
            // atan2(-x, z), and pitch is the negated elevation angle, so the player faces the
            // target on arrival.
            Vec3 towardTarget = target.m_20191_().m_82399_()
                    .m_82546_(surpriseDestination.m_82520_(0.0, player.m_20192_(), 0.0));
            float rotationY = (float) Math.toDegrees(Math.atan2(-towardTarget.f_82479_, towardTarget.f_82481_));
            float rotationX = (float) -Math.toDegrees(Math.atan2(
                    towardTarget.f_82480_, Math.sqrt(towardTarget.f_82479_ * towardTarget.f_82479_
                            + towardTarget.f_82481_ * towardTarget.f_82481_)));
            player.m_8999_(player.m_284548_(), surpriseDestination.f_82479_, surpriseDestination.f_82480_,
                    surpriseDestination.f_82481_, rotationY, rotationX);
            // Velocity is zeroed and marked dirty so the client gets the stop. Fall distance is
            // reset so the teleport cannot cause fall damage.
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;
            player.f_19789_ = 0.0F;
            player.m_284548_().m_8767_(ParticleTypes.f_123759_, origin.f_82479_, origin.f_82480_ + 0.8,
                    origin.f_82481_, 8, 0.2, 0.3, 0.2, 0.03);
        }
        renderStab(player, target);
        // Held weapon damage is scaled by mode, e.g. 8 damage becomes 10 (gloomstalker), 8
        // (bloodhound) or 6.4 (plain).
        boolean hit = target.m_6469_(player.m_269291_().m_269075_(player),
                (float) (ClassAbilitySystem.getHeldWeaponDamage(player)
                        * (gloomstalkerMode ? 1.25 : bloodhoundMode ? 1.0 : 0.8)));
        // One second of slowness per missing heart, e.g. 4.5 hearts gives 90 ticks. With no
        // missing health it rounds to 0 and no slowness is applied.
        int slowTicks = (int) Math.ceil(missingHearts * 20.0);
        if (hit && target instanceof LivingEntity living && living.m_6084_()) {
            if (gloomstalkerMode) {
                living.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 100));
            } else if (bloodhoundMode) {
                DisfiguredEffect.apply(living);
            } else if (slowTicks > 0) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slowTicks, 1));
            }
        }
        // Only plain mode retreats. Distance is 1.5 per missing heart, e.g. 4.5 hearts gives 6.75.
        if (!gloomstalkerMode && !bloodhoundMode) {
            beginRetreat(player, missingHearts * 1.5);
        }

        player.m_284548_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12316_, SoundSource.PLAYERS, 0.6F, 1.4F);
    }

    /**
     * Returns the nearest pickable entity hit by the look ray within range and not behind a block.
     * It casts against blocks first, then tests each candidate's box, inflated by its pick radius,
     * against the same segment.
     */
    private static Entity findTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 reach = player.m_20154_().m_82490_(range);
        Vec3 farEye = eye.m_82549_(reach);
        HitResult blockHit = player.m_9236_().m_45547_(new ClipContext(
                eye, farEye, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The cutoff is a squared distance: range squared on a miss, otherwise the squared
        // distance to the block hit.
        double closest = blockHit.m_6662_() == HitResult.Type.MISS
                ? range * range : eye.m_82557_(blockHit.m_82450_());
        Entity best = null;

        List<Entity> candidates = player.m_9236_().m_6249_(player,
                player.m_20191_().m_82369_(reach).m_82400_(range),
                entity -> entity.m_6084_() && !entity.m_5833_() && entity.m_6087_()
                        && player.m_20280_(entity) <= range * range);
        for (Entity entity : candidates) {
            AABB bounds = entity.m_20191_().m_82400_(entity.m_6143_());
            Optional<Vec3> clippedHit = bounds.m_82371_(eye, farEye);
            if (clippedHit.isEmpty() && !bounds.m_82390_(eye)) {
                continue;
            }

            // An eye inside the box counts as distance 0. With <= on ties, the later candidate in
            // the list wins.
            double distance = bounds.m_82390_(eye) ? 0.0 : eye.m_82557_(clippedHit.orElseThrow());
            if (distance <= closest) {
                closest = distance;
                best = entity;
            }
        }
        return best;
    }

    /**
     * Returns null unless the spot is in a loaded chunk and inside the world border. The player's
     * box must also fit there without collision, and a ray from the eye at that spot must reach
     * the target's centre without hitting a block.
     */
    private static Vec3 findSurpriseDestination(ServerPlayer player, Entity target) {
        // Spot 1.5 blocks behind the target, facing the way it looks.
        double yaw = Math.toRadians(target.m_146908_());
        Vec3 destination = target.m_20182_().m_82520_(Math.sin(yaw) * 1.5, 0.0, -Math.cos(yaw) * 1.5);
        // The player's current box moved to the destination, keeping its size and offset.
        AABB playerBox = player.m_20191_().m_82383_(destination.m_82546_(player.m_20182_()));
        if (player.m_284548_().m_46805_(BlockPos.m_274446_(destination))
                && player.m_284548_().m_6857_().m_61935_(playerBox)
                && player.m_284548_().m_45756_(player, playerBox)) {
            Vec3 eye = destination.m_82520_(0.0, player.m_20192_(), 0.0);
            HitResult hit = player.m_9236_().m_45547_(new ClipContext(
                    eye, target.m_20191_().m_82399_(),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            return hit.m_6662_() == HitResult.Type.MISS ? destination : null;
        }
        return null;
    }

    /**
     * Sets the first backward velocity at once and stores any remaining pulses. A non-positive
     * distance cancels only any prior retreat. Example: 6.75 on ground gives 6.75 × 0.454 ≈ 3.06
     * motion. That becomes ceil(3.06 / 1.35) = 3 pulses of about 1.02, one now and two stored.
     */
    private static void beginRetreat(ServerPlayer player, double travelDistance) {
        RETREATS.remove(player.m_20148_());
        if (travelDistance <= 0.0) {
            return;
        }

        // The push is split into pulses of at most 1.35; the rest are applied every other tick.
        double yaw = Math.toRadians(player.m_146908_());
        Vec3 backward = new Vec3(Math.sin(yaw), 0.0, -Math.cos(yaw));
        double totalHorizontalMotion = travelDistance * (player.m_20096_() ? 0.45399999999999996 : 0.08999999999999997);
        int pulses = Math.max(1, (int) Math.ceil(totalHorizontalMotion / 1.35));
        Vec3 pulse = backward.m_82490_(totalHorizontalMotion / pulses);
        double verticalPulse = player.m_20184_().f_82480_;
        // A zero vertical speed on ground is replaced by a small downward value. Any other
        // vertical speed is kept.
        if (player.m_20096_() && verticalPulse == 0.0) {
            verticalPulse = -0.0784;
        }
        player.m_20334_(pulse.f_82479_, verticalPulse, pulse.f_82481_);
        player.f_19864_ = true;
        if (pulses > 1) {
            RETREATS.put(player.m_20148_(), new Retreat(player.m_284548_(), pulse, pulses - 1));
        }
    }

    /**
     * Stops the retreat if the player is dead or spectating, has changed level or class, or has
     * hit a wall horizontally.
     */
    public static void tickPlayer(ServerPlayer player) {
        Retreat retreat = RETREATS.get(player.m_20148_());
        if (retreat == null) {
            return;
        }
        if (!player.m_6084_() || player.m_5833_() || player.m_9236_() != retreat.level
                || PlayerClassState.getSelectedClass(player) != PlayerClass.HUNTER || player.f_19862_) {
            clearPlayer(player);
            return;
        }

        // The counter starts at 2 and is decremented first, so stored pulses land 2 ticks apart.
        // With 3 pulses, they land at use time, then 2 and 4 ticks later.
        if (--retreat.ticksUntilPulse > 0) {
            return;
        }
        // The impulse is added to the current velocity rather than replacing it.
        player.m_20256_(player.m_20184_().m_82549_(retreat.impulse));
        player.f_19864_ = true;
        retreat.ticksUntilPulse = 2;
        if (--retreat.pulses == 0) {
            clearPlayer(player);
        }
    }

    public static void clearPlayer(ServerPlayer player) {
        RETREATS.remove(player.m_20148_());
    }

    /**
     * Draws nine dust points at eighths of the line from just below the eye to the target's
     * centre, then a small burst at the target.
     */
    private static void renderStab(ServerPlayer player, Entity target) {
        Vec3 start = player.m_146892_().m_82520_(0.0, -0.2, 0.0);
        Vec3 end = target.m_20191_().m_82399_();
        for (int point = 0; point <= 8; point++) {
            Vec3 position = start.m_165921_(end, point / 8.0);
            player.m_284548_().m_8767_(KNIFE, position.f_82479_, position.f_82480_, position.f_82481_,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        player.m_284548_().m_8767_(ParticleTypes.f_123797_, end.f_82479_, end.f_82480_, end.f_82481_,
                5, 0.1, 0.15, 0.1, 0.05);
    }

    /**
     * The level is kept so a dimension change can be detected. pulses counts only the pulses still
     * to apply after the first.
     */
    private static final class Retreat {
        private final ServerLevel level;
        private final Vec3 impulse;
        private int pulses;
        private int ticksUntilPulse = 2;

        private Retreat(ServerLevel level, Vec3 impulse, int pulses) {
            this.level = level;
            this.impulse = impulse;
            this.pulses = pulses;
        }
    }
}
