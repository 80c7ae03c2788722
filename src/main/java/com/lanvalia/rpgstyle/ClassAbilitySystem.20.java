package com.lanvalia.rpgstyle;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Stateless helpers for the class abilities: particle drawing, target searches and damage rules.
 * All members are static, and each method works only on the level and player passed in.
 */
public final class ClassAbilitySystem {
    private static final DustParticleOptions DRUID_LEAF_DANCE_PARTICLE = new DustParticleOptions(
            new Vector3f(0.34F, 0.82F, 0.34F), 1.0F
    );

    private static final DustParticleOptions FIGHTER_WHIRLWIND_SLASH_PARTICLE = new DustParticleOptions(
            new Vector3f(0.82F, 0.84F, 0.88F), 1.0F
    );
    private static final DustParticleOptions FIGHTER_FOCUS_SLASH_PARTICLE = new DustParticleOptions(
            new Vector3f(0.96F, 0.96F, 0.98F), 1.0F
    );

    private static final DustParticleOptions MAGE_FIREBALL_PARTICLE = new DustParticleOptions(
            new Vector3f(0.95F, 0.48F, 0.10F), 1.2F
    );
    private static final DustParticleOptions MAGE_FIREBALL_CORE_PARTICLE = new DustParticleOptions(
            new Vector3f(0.98F, 0.68F, 0.20F), 1.0F
    );

    private static final DustParticleOptions MAGE_NOVA_PARTICLE = new DustParticleOptions(
            new Vector3f(0.72F, 0.18F, 0.96F), 1.0F
    );
    private static final DustParticleOptions MAGE_STAR_CALLER_PARTICLE = new DustParticleOptions(
            new Vector3f(0.96F, 0.88F, 0.36F), 1.0F
    );
    private static final DustParticleOptions MAGE_CHAIN_LIGHTNING_PARTICLE = new DustParticleOptions(
            new Vector3f(0.48F, 0.88F, 1.0F), 1.0F
    );

    /**
     * Per-cast whirlwind state. The anchor and settings are fixed at construction; only
     * ticksActive changes. cycloneActive turns off the pull and moves the damage centre from the
     * anchor to the player.
     */
    private static final class FighterWhirlwindSlashState {
        private final double anchorX;
        private final double anchorY;
        private final double anchorZ;
        private final boolean cycloneActive;
        private final int maxTicks;
        private final float damageMultiplier;
        private int ticksActive;

        private FighterWhirlwindSlashState(
                double anchorX,
                double anchorY,
                double anchorZ,
                boolean cycloneActive,
                int maxTicks,
                float damageMultiplier
        ) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.anchorZ = anchorZ;
            this.cycloneActive = cycloneActive;
            this.maxTicks = maxTicks;
            this.damageMultiplier = damageMultiplier;
        }
    }

    /**
     * Draws a particle every 0.25 blocks from start toward end. The loop is inclusive, so it emits
     * samples + 1 particles: a length of 1.0 gives 4 samples and 5 particles.
     */
    private static void renderFighterFocusSlashTrail(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        // A near-zero segment gets a single particle at start instead of a sampled line.
        if (length < 0.0001D) {
            level.m_8767_(FIGHTER_FOCUS_SLASH_PARTICLE, start.f_82479_, start.f_82480_, start.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            return;
        }

        Vec3 step = delta.m_82541_().m_82490_(0.25D);
        // At least one sample, so even a very short segment gets two particles.
        int samples = Math.max(1, (int) Math.ceil(length / 0.25D));
        Vec3 point = start;
        for (int index = 0; index <= samples; index++) {
            level.m_8767_(FIGHTER_FOCUS_SLASH_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            point = point.m_82549_(step);
        }
    }

    private static void renderMageFireballOrb(ServerLevel level, Vec3 center) {
        renderScaledFireOrb(level, center, MAGE_FIREBALL_PARTICLE, MAGE_FIREBALL_CORE_PARTICLE, 1.0D);
    }

    private static void renderMageFireballSurface(ServerLevel level, Vec3 center) {
        renderScaledFireSurface(level, center, 5.0D, MAGE_FIREBALL_PARTICLE);
    }

    private static void renderScaledFireOrb(ServerLevel level, Vec3 center, DustParticleOptions outerParticle, DustParticleOptions coreParticle, double scale) {
        level.m_8767_(outerParticle, center.f_82479_, center.f_82480_, center.f_82481_, 10, 0.22D * scale, 0.22D * scale, 0.22D * scale, 0.01D);
        level.m_8767_(coreParticle, center.f_82479_, center.f_82480_, center.f_82481_, 6, 0.12D * scale, 0.12D * scale, 0.12D * scale, 0.01D);
    }

    /**
     * Six rings (0 to 5), all at the same height just above center. Ring 0 has radius 0, so its
     * points stack on the centre. Each ring gets at least 10 points, or 10 per block of radius.
     * For a radius of 5 the rings are 0 to 5 blocks wide and take 10+10+20+30+40+50 = 160
     * particles.
     */
    private static void renderScaledFireSurface(ServerLevel level, Vec3 center, double radius, DustParticleOptions particle) {
        int rings = 5;
        double y = center.f_82480_ + 0.05D;
        for (int ring = 0; ring <= rings; ring++) {
            double ringRadius = radius * ring / rings;
            int points = Math.max(10, (int) Math.ceil(Math.max(1.0D, ringRadius) * 10.0D));
            for (int index = 0; index < points; index++) {
                double angle = 2.0D * Math.PI * index / points;
                double x = center.f_82479_ + Math.cos(angle) * ringRadius;
                double z = center.f_82481_ + Math.sin(angle) * ringRadius;
                level.m_8767_(particle, x, y, z, 1, 0.03D, 0.01D, 0.03D, 0.0D);
            }
        }
    }

    /**
     * A radius of 0.1 or less is drawn as a small puff. Larger radii get six latitude rings from
     * pitch -π/2 to +π/2 plus three pole-to-pole arcs. The whole shape turns by 0.07 rad per age
     * tick.
     */
    private static void renderMageNovaSphere(ServerLevel level, Vec3 center, double radius, int age) {
        if (radius <= 0.1D) {
            level.m_8767_(MAGE_NOVA_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_, 8, 0.15D, 0.15D, 0.15D, 0.01D);
            return;
        }

        int latitudeBands = 5;
        double rotation = age * 0.07D;
        for (int band = 0; band <= latitudeBands; band++) {
            double normalized = (band / (double) latitudeBands) - 0.5D;
            double pitch = normalized * Math.PI;
            double ringRadius = Math.cos(pitch) * radius;
            double yOffset = Math.sin(pitch) * radius;
            // The top and bottom bands have a ring radius near 0, so the 0.6 floor and the minimum
            // of 12 give them 12 points clustered at the poles.
            int points = Math.max(12, (int) Math.ceil(Math.max(0.6D, Math.abs(ringRadius)) * 10.0D));
            for (int index = 0; index < points; index++) {
                // Each band is offset by a further 0.25 rad so the bands' points don't line up
                // vertically.
                double angle = 2.0D * Math.PI * index / points + rotation + band * 0.25D;
                double x = center.f_82479_ + Math.cos(angle) * ringRadius;
                double z = center.f_82481_ + Math.sin(angle) * ringRadius;
                double y = center.f_82480_ + yOffset;
                level.m_8767_(MAGE_NOVA_PARTICLE, x, y, z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            }
        }

        // The arcs are 60° apart in yaw, each with 13 points (steps 0 to 12) running from the
        // bottom pole to the top.
        for (int arc = 0; arc < 3; arc++) {
            double yaw = rotation + arc * (Math.PI / 3.0D);
            for (int step = 0; step <= 12; step++) {
                double t = step / 12.0D;
                double pitch = (-Math.PI / 2.0D) + t * Math.PI;
                double cosPitch = Math.cos(pitch);
                double x = center.f_82479_ + Math.cos(yaw) * cosPitch * radius;
                double y = center.f_82480_ + Math.sin(pitch) * radius;
                double z = center.f_82481_ + Math.sin(yaw) * cosPitch * radius;
                level.m_8767_(MAGE_NOVA_PARTICLE, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }
    }

    /**
     * A falling column, a ground ring and a burst. The column has 18 points from 8 blocks above
     * center down to center. Because progress is index/17, the first point is at the top and the
     * last is exactly at center, with one full spiral turn of radius 0.18. The ring has 24 points
     * at radius 0.7.
     */
    private static void spawnMageStarCallerParticles(ServerLevel level, Vec3 center) {
        double topY = center.f_82480_ + 8.0D;
        for (int index = 0; index < 18; index++) {
            double progress = index / 17.0D;
            double y = topY - progress * 8.0D;
            double spiralAngle = progress * Math.PI * 2.0D;
            double offsetX = Math.cos(spiralAngle) * 0.18D;
            double offsetZ = Math.sin(spiralAngle) * 0.18D;
            level.m_8767_(MAGE_STAR_CALLER_PARTICLE, center.f_82479_ + offsetX, y, center.f_82481_ + offsetZ, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }

        for (int index = 0; index < 24; index++) {
            double angle = 2.0D * Math.PI * index / 24.0D;
            double radius = 0.7D;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(MAGE_STAR_CALLER_PARTICLE, x, center.f_82480_ + 0.05D, z, 1, 0.03D, 0.02D, 0.03D, 0.0D);
        }

        level.m_8767_(MAGE_STAR_CALLER_PARTICLE, center.f_82479_, center.f_82480_ + 0.3D, center.f_82481_, 12, 0.2D, 0.12D, 0.2D, 0.01D);
    }

    /**
     * Two spirals half a turn apart, centred at 55% of the player's height. Each has 4 points
     * rising 0.35 apart (offsets -0.55, -0.2, 0.15, 0.5) and widening from 0.45 to 0.81. The
     * spiral advances 0.42 rad per age tick.
     */
    private static void renderLeafDanceParticles(ServerLevel level, ServerPlayer player, int age) {
        Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D);
        int spirals = 2;
        for (int spiral = 0; spiral < spirals; spiral++) {
            double baseAngle = 2.0D * Math.PI / spirals * spiral;
            for (int step = 0; step < 4; step++) {
                double progress = age * 0.42D + step * 0.45D + baseAngle;
                double radius = 0.45D + step * 0.12D;
                double x = center.f_82479_ + Math.cos(progress) * radius;
                double y = center.f_82480_ - 0.55D + step * 0.35D;
                double z = center.f_82481_ + Math.sin(progress) * radius;
                level.m_8767_(DRUID_LEAF_DANCE_PARTICLE, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }
    }

    /**
     * Pulls living entities toward the fixed anchor; this does nothing while the cyclone is
     * active. Candidates come from a 6-block box around the player but must also be within 6
     * blocks of the anchor, so only entities near both are affected.
     */
    private static void pullWhirlwindSlashTargets(ServerPlayer player, FighterWhirlwindSlashState whirlwindState) {
        if (whirlwindState.cycloneActive) {
            return;
        }

        double radiusSqr = 36.0D;
        Vec3 center = new Vec3(whirlwindState.anchorX, whirlwindState.anchorY, whirlwindState.anchorZ);
        for (LivingEntity target : player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(6.0D),
                entity -> entity.m_6084_() && entity != player && entity.m_20238_(center) <= radiusSqr
        )) {
            Vec3 offset = center.m_82546_(target.m_20182_());
            Vec3 horizontalOffset = new Vec3(offset.f_82479_, 0.0D, offset.f_82481_);
            double horizontalDistance = horizontalOffset.m_82553_();
            // Targets within 2 blocks horizontally are left in place. The threshold sits just
            // above the 2.0 subtracted below, so the pull amount is always positive.
            if (horizontalDistance <= 2.0001D) {
                continue;
            }

            Vec3 pullDirection = horizontalOffset.m_82541_();
            // The pull is the distance past 2 blocks, capped at 0.85: at 2.5 blocks it is 0.5, and
            // from 2.85 blocks outward it is 0.85.
            double pullAmount = Math.min(0.85D, horizontalDistance - 2.0D);
            // Vertical movement toward the anchor height is clamped to ±0.08 so the pull stays
            // mostly horizontal.
            double verticalAdjustment = Math.max(-0.08D, Math.min(0.08D, center.f_82480_ - target.m_20186_()));
            target.m_20334_(
                    pullDirection.f_82479_ * pullAmount,
                    verticalAdjustment,
                    pullDirection.f_82481_ * pullAmount
            );
            if (target instanceof Mob mob) {
                mob.m_21573_().m_26573_();
            }
            target.f_19864_ = true;
        }
    }

    /**
     * Damages everything within 6 blocks of the centre: the player during the cyclone, otherwise
     * the anchor. The search box is still taken around the player.
     */
    private static void damageWhirlwindSlashTargets(ServerPlayer player, FighterWhirlwindSlashState whirlwindState, float damage) {
        double radiusSqr = 36.0D;
        Vec3 center = whirlwindState.cycloneActive
                ? player.m_20182_()
                : new Vec3(whirlwindState.anchorX, whirlwindState.anchorY, whirlwindState.anchorZ);
        boolean spinjutsuActive = isFighterSamuraiSpinjutsuActive(player);
        for (LivingEntity target : player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(6.0D),
                entity -> entity.m_6084_() && entity != player && entity.m_20238_(center) <= radiusSqr
        )) {
            // DAZED (60 ticks, 3 seconds) is applied only when the damage call returns true and
            // spinjutsu is active.
            if (target.m_6469_(player.m_269291_().m_269075_(player), damage) && spinjutsuActive) {
                target.m_7292_(new MobEffectInstance(LanvaLiaMod.DAZED.get(), 60, 0, false, true, true));
            }
        }
    }

    /**
     * maxTicks and the trail count come from the player's current cyclone status. revolution maps
     * tick 1 to angle 0 and tick maxTicks to one full turn, or two turns in the cyclone. For
     * example, tick 12 of 12 gives (11/11)·2π. The max(1, …) keeps the divisor non-zero.
     */
    private static void renderWhirlwindSlashParticles(ServerLevel level, ServerPlayer player, int ticksActive) {
        Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.6D, 0.0D);
        boolean cycloneActive = isFighterJuggernautCycloneActive(player);
        int maxTicks = cycloneActive ? 31 : 12;
        int trailCount = cycloneActive ? 4 : 2;
        double revolution = ((ticksActive - 1D) / Math.max(1, maxTicks - 1D)) * (Math.PI * (cycloneActive ? 4.0D : 2.0D));
        for (int trail = 0; trail < trailCount; trail++) {
            double angle = revolution + trail * (2.0D * Math.PI / trailCount);
            Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            for (int point = 1; point <= 6; point++) {
                // Six points per trail, from 0.93 to 2.83 blocks out.
                double distance = 0.55D + point * 0.38D;
                Vec3 pointPos = center.m_82549_(direction.m_82490_(distance));
                level.m_8767_(FIGHTER_WHIRLWIND_SLASH_PARTICLE, pointPos.f_82479_, pointPos.f_82480_, pointPos.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }
    }

    /**
     * Draws an X 1.35 blocks in front of the eyes. Each diagonal has 9 points spanning ±0.9
     * vertically and ±0.8 sideways, and the second diagonal mirrors the first sideways.
     */
    private static void renderHunterSeverParticles(ServerLevel level, ServerPlayer player, DustParticleOptions particle) {
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
        Vec3 vertical = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 center = player.m_146892_().m_82549_(forward.m_82490_(1.35D));
        for (int index = 0; index <= 8; index++) {
            double progress = index / 8.0D;
            double verticalOffset = (progress - 0.5D) * 1.8D;
            double lateralOffset = (0.5D - progress) * 1.6D;
            Vec3 first = center.m_82549_(vertical.m_82490_(verticalOffset)).m_82549_(lateral.m_82490_(lateralOffset));
            Vec3 second = center.m_82549_(vertical.m_82490_(verticalOffset)).m_82549_(lateral.m_82490_(-lateralOffset));
            level.m_8767_(particle, first.f_82479_, first.f_82480_, first.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            level.m_8767_(particle, second.f_82479_, second.f_82480_, second.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    /**
     * Same sampling as the focus-slash trail, with 0.22-block spacing: samples + 1 particles.
     */
    private static void renderMageChainLightningTrail(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        if (length < 0.0001D) {
            level.m_8767_(MAGE_CHAIN_LIGHTNING_PARTICLE, start.f_82479_, start.f_82480_, start.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            return;
        }

        Vec3 step = delta.m_82541_().m_82490_(0.22D);
        int samples = Math.max(1, (int) Math.ceil(length / 0.22D));
        Vec3 point = start;
        for (int index = 0; index <= samples; index++) {
            level.m_8767_(MAGE_CHAIN_LIGHTNING_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            point = point.m_82549_(step);
        }
    }

    /**
     * Moves forward at most 60 × 0.1 = 6 blocks and keeps the last step that passed every check.
     */
    private static Vec3 findHunterHiddenBladeDestination(ServerPlayer player) {
        Vec3 origin = player.m_20182_();
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 destination = origin;
        // Steps forward in 0.1-block increments until the moved box leaves the world or collides.
        for (int step = 1; step <= 60; step++) {
            Vec3 candidate = origin.m_82549_(forward.m_82490_(step * 0.1D));
            AABB bounds = player.m_20191_().m_82383_(candidate.m_82546_(origin));
            if (bounds.f_82289_ < player.m_9236_().m_141937_()
                    || bounds.f_82292_ > player.m_9236_().m_151558_()
                    || !player.m_284548_().m_46805_(BlockPos.m_274446_(candidate))
                    || !player.m_284548_().m_6857_().m_61935_(bounds)
                    || !player.m_284548_().m_45756_(player, bounds)) {
                break;
            }
            destination = candidate;
        }

        // The 0.01 squared cutoff matches the 0.1-block first step. A null result means no step
        // was accepted, and callers must handle it.
        return destination.m_82557_(origin) < 0.01D ? null : destination;
    }

    /**
     * Unsorted list of living entities within 2 blocks of the player, excluding the player and any
     * entity for which m_5833_() is true.
     */
    private static List<LivingEntity> findHunterHiddenBladeTargets(ServerPlayer player) {
        double range = 2.0D;
        return player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(range),
                target -> target != player
                        && target.m_6084_()
                        && !target.m_5833_()
                        && target.m_20280_(player) <= range * range
        );
    }

    private static List<LivingEntity> findHunterSeverTargets(ServerPlayer player) {
        Vec3 origin = player.m_146892_();
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // 6.25 is 2.5 squared, matching the box inflation.
        double rangeSqr = 6.25D;
        AABB bounds = player.m_20191_().m_82400_(2.5D);
        List<LivingEntity> targets = new ArrayList<>();

        for (LivingEntity entity : player.m_9236_().m_6443_(
                LivingEntity.class,
                bounds,
                target -> target.m_6084_() && target != player && target.m_20280_(player) <= rangeSqr
        )) {
            Vec3 targetCenter = entity.m_20191_().m_82399_();
            Vec3 relative = targetCenter.m_82546_(origin);
            double forwardDistance = relative.m_82526_(forward);
            // Only entities whose box centre lies 0 to 2.5 blocks ahead of the eye along the look
            // direction.
            if (forwardDistance < 0.0D || forwardDistance > 2.5D) {
                continue;
            }

            double lateralDistance = Math.abs(relative.m_82526_(lateral));
            if (lateralDistance > 1.25D) {
                continue;
            }

            targets.add(entity);
        }

        // Nearest first, by distance to the player.
        targets.sort((left, right) -> Double.compare(left.m_20280_(player), right.m_20280_(player)));
        return targets;
    }

    /**
     * Targets in a strip from 0 to 3 blocks ahead of a point at 55% of the player's height, within
     * lateralRange to either side. Only the 4.5-block box limits other distances. The result is
     * sorted nearest first.
     */
    private static List<LivingEntity> findPaladinRighteousCounterattackTargets(ServerPlayer player, double lateralRange) {
        Vec3 origin = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D);
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
        AABB bounds = player.m_20191_().m_82400_(4.5D);
        List<LivingEntity> targets = new ArrayList<>();

        for (LivingEntity entity : player.m_9236_().m_6443_(
                LivingEntity.class,
                bounds,
                target -> target.m_6084_() && target != player
        )) {
            Vec3 targetCenter = entity.m_20191_().m_82399_();
            Vec3 relative = targetCenter.m_82546_(origin);
            double forwardDistance = relative.m_82526_(forward);
            if (forwardDistance < 0.0D || forwardDistance > 3.0D) {
                continue;
            }

            double lateralDistance = Math.abs(relative.m_82526_(lateral));
            if (lateralDistance > lateralRange) {
                continue;
            }

            targets.add(entity);
        }

        targets.sort((left, right) -> Double.compare(left.m_20280_(player), right.m_20280_(player)));
        return targets;
    }

    /**
     * Players in range include the caller. Missing health is summed, clamped at zero per player,
     * then halved and floored: 7 missing in total gives 3 pairs.
     */
    private static int getPaladinRighteousCounterattackMissingHealthPairs(ServerPlayer player, double playerRadius) {
        double radiusSqr = playerRadius * playerRadius;
        float totalMissingHealth = 0.0F;
        for (Player nearbyPlayer : player.m_9236_().m_6443_(
                Player.class,
                player.m_20191_().m_82400_(playerRadius),
                target -> target.m_6084_() && target.m_20280_(player) <= radiusSqr
        )) {
            totalMissingHealth += Math.max(0.0F, nearbyPlayer.m_21233_() - nearbyPlayer.m_21223_());
        }

        return (int) Math.floor(totalMissingHealth / 2.0F);
    }

    /**
     * 2 damage per pair, capped at 30, which is reached at 15 pairs. For example, 3 pairs give 6.
     */
    private static float getPaladinRighteousCounterattackDamage(int missingHealthPairs) {
        float damage = missingHealthPairs * 2.0F;
        return Math.min(30.0F, damage);
    }

    /**
     * Returns the hit closest to start along the segment, not the one nearest the owner, or null
     * if nothing is hit.
     */
    private static LivingEntity findFirstMageChainLightningTarget(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 end, Set<UUID> hitEntities) {
        List<LivingEntity> targets = findMageChainLightningTargetsAlongSegment(level, owner, start, end, hitEntities);
        return targets.isEmpty() ? null : targets.get(0);
    }

    /**
     * A segment shorter than 0.01 blocks hits nothing and returns an empty, unmodifiable list.
     */
    private static List<LivingEntity> findMageChainLightningTargetsAlongSegment(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 end, Set<UUID> hitEntities) {
        Vec3 segment = end.m_82546_(start);
        double segmentLengthSqr = segment.m_82556_();
        if (segmentLengthSqr < 0.0001D) {
            return List.of();
        }

        AABB bounds = new AABB(start, end).m_82400_(0.8D);
        List<Pair<Double, LivingEntity>> projectedTargets = new ArrayList<>();
        for (LivingEntity candidate : level.m_6443_(
                LivingEntity.class,
                bounds,
                entity -> entity.m_6084_() && entity != owner && !hitEntities.contains(entity.m_20148_())
        )) {
            Vec3 center = candidate.m_20191_().m_82399_();
            // The projection is clamped to 0..1, so entities beyond either end are measured
            // against that endpoint.
            double projection = Mth.m_14008_(center.m_82546_(start).m_82526_(segment) / segmentLengthSqr, 0.0D, 1.0D);
            Vec3 closest = start.m_82549_(segment.m_82490_(projection));
            double distanceSqr = closest.m_82557_(center);
            // Squared hit radius of 0.85 blocks around the segment.
            if (distanceSqr > 0.7224999999999999D) {
                continue;
            }

            projectedTargets.add(Pair.of(projection, candidate));
        }

        // Results are ordered by position along the segment, from start to end.
        projectedTargets.sort((left, right) -> Double.compare(left.getFirst(), right.getFirst()));
        List<LivingEntity> targets = new ArrayList<>(projectedTargets.size());
        for (Pair<Double, LivingEntity> projectedTarget : projectedTargets) {
            targets.add(projectedTarget.getSecond());
        }
        return targets;
    }

    /**
     * Nearest unhit living entity within 4 blocks (16 squared) of the current target. The
     * comparison is strict, so a candidate exactly at the limit is skipped, and ties keep the
     * first one found. Returns null when none qualifies.
     */
    private static LivingEntity findMageChainLightningNearestBounceTarget(ServerLevel level, ServerPlayer owner, LivingEntity currentTarget, Set<UUID> hitEntities) {
        double bounceRangeSqr = 16.0D;
        LivingEntity nearest = null;
        double nearestDistance = bounceRangeSqr;
        for (LivingEntity candidate : level.m_6443_(
                LivingEntity.class,
                currentTarget.m_20191_().m_82400_(4.0D),
                entity -> entity.m_6084_()
                        && entity != owner
                        && entity != currentTarget
                        && !hitEntities.contains(entity.m_20148_())
        )) {
            double distance = candidate.m_20280_(currentTarget);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }
}
