package com.lanvalia.rpgstyle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ClassAbilitySystem {

    private static final DustParticleOptions DRUID_ENTANGLE_PARTICLE = new DustParticleOptions(new org.joml.Vector3f(0.2F, 0.55F, 0.2F), 1.0F);
    private static final DustParticleOptions WARLOCK_MINDWARP_PARTICLE = new DustParticleOptions(new org.joml.Vector3f(0.42F, 0.34F, 0.48F), 1.0F);
    private static final DustParticleOptions PALADIN_SPECTRAL_SHIELD_PARTICLE = new DustParticleOptions(new org.joml.Vector3f(0.94F, 0.9F, 0.58F), 1.0F);
    private static final DustParticleOptions PALADIN_SPECTRAL_FURY_PARTICLE = new DustParticleOptions(new org.joml.Vector3f(0.9F, 0.08F, 0.08F), 1.1F);

    private static final class RootsOfFuryZone {
        private final ServerLevel level;
        private final UUID ownerId;
        private final boolean punchingStemsActive;
        private int age;

        private RootsOfFuryZone(ServerLevel level, UUID ownerId, boolean punchingStemsActive) {
            this.level = level;
            this.ownerId = ownerId;
            this.punchingStemsActive = punchingStemsActive;
        }

        /**
         * Returns false once the zone should be discarded.
         */
        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            Vec3 center = owner.m_20182_();
            renderRootsOfFuryRing(level, center);

            int pulseInterval = punchingStemsActive ? 60 : 30;
            // Age 0 never pulses. With a 30 interval, pulses fall at 30 through 270 (9 pulses)
            // before the 300 cap. With 60, they fall at 60 through 240 (4 pulses), each doing
            // double damage.
            if (age > 0 && age % pulseInterval == 0) {
                Set<BlockPos> brushBlocks = collectBrushBlocks(level, center, 8.0);
                for (BlockPos brushPos : brushBlocks) {
                    renderRootsOfFuryBrushSpiral(level, brushPos, age);
                }

                // No brush nearby means no damage this pulse, though the ring is still drawn.
                if (!brushBlocks.isEmpty()) {
                    // The box is a cheap prefilter. The squared-distance check below trims it to
                    // radius 8.
                    AABB bounds = new AABB(
                        center.f_82479_ - 8.0, center.f_82480_ - 1.0, center.f_82481_ - 8.0,
                        center.f_82479_ + 8.0, center.f_82480_ + 3.0, center.f_82481_ + 8.0
                    );
                    double radiusSqr = 8.0 * 8.0;
                    for (LivingEntity target : level.m_6443_(
                        LivingEntity.class,
                        bounds,
                        candidate -> candidate.m_6084_() && candidate != owner
                    )) {
                        if (target.m_20238_(center) > radiusSqr) {
                            continue;
                        }
                        if (!isInsideBrush(target)) {
                            continue;
                        }

                        float damage = target.m_21233_() * 0.20F;
                        if (punchingStemsActive) {
                            damage *= 2.0F;
                        }
                        hurtWithDruidActiveSkill(owner, target, damage);
                        if (punchingStemsActive) {
                            Vec3 movement = target.m_20184_();
                            // This never lowers an existing upward speed above 1.15.
                            target.m_20334_(movement.f_82479_, Math.max(movement.f_82480_, 1.15), movement.f_82481_);
                            target.f_19864_ = true;
                        }
                    }
                }
            }

            age++;
            // The zone lasts 300 ticks unless the owner check above ends it sooner.
            return age < 300;
        }

    }

    private static final class EntangleWave {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 start;
        private final Vec3 direction;
        private final boolean burrowingBushActive;
        private final boolean gashingVinesActive;
        private final Set<UUID> hitEntities = new HashSet<>();
        private double travelled;

        private EntangleWave(
            ServerLevel level,
            UUID ownerId,
            Vec3 start,
            Vec3 direction,
            boolean burrowingBushActive,
            boolean gashingVinesActive
        ) {
            this.level = level;
            this.ownerId = ownerId;
            this.start = start;
            this.direction = direction;
            this.burrowingBushActive = burrowingBushActive;
            this.gashingVinesActive = gashingVinesActive;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            double startDistance = travelled;
            // The wave advances 2.0 per tick and is capped at 16, so it lasts 8 ticks.
            double endDistance = Math.min(16.0, startDistance + 2.0);
            // The step is 0.5, so each tick samples four points, e.g. 0.5, 1.0, 1.5 and 2.0 on the
            // first tick. The 0.0001 slack keeps the last point in despite rounding.
            for (double distance = startDistance + 0.5; distance <= endDistance + 0.0001; distance += 0.5) {
                Vec3 point = start.m_82549_(direction.m_82490_(distance));
                BlockPos groundPos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
                Vec3 particlePos = new Vec3(point.f_82479_, groundPos.m_123342_() + 0.15, point.f_82481_);
                level.m_8767_(DRUID_ENTANGLE_PARTICLE, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, 8, 0.22, 0.08, 0.22, 0.01);

                AABB hitBox = new AABB(
                    particlePos.f_82479_ - 0.85, particlePos.f_82480_ - 0.40, particlePos.f_82481_ - 0.85,
                    particlePos.f_82479_ + 0.85, particlePos.f_82480_ + 1.20, particlePos.f_82481_ + 0.85
                );
                for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    hitBox,
                    entity -> entity.m_6084_() && entity.m_20148_() != ownerId
                )) {
                    // The hit boxes of neighbouring samples overlap, so the set limits each target
                    // to one effect per wave.
                    if (hitEntities.add(target.m_20148_())) {
                        // Burrowing Bush wins over Gashing Vines if both are set. The plain
                        // entangle applies only when neither is.
                        if (burrowingBushActive) {
                            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true, true));
                        } else if (gashingVinesActive) {
                            // The bonus is capped at 15, so a hit deals at most 22. A value of 40
                            // gives 7 + 8 = 15.
                            float bonusDamage = Math.min(15.0F, target.m_21233_() * 0.20F);
                            hurtWithDruidActiveSkill(owner, target, 7.0F + bonusDamage);
                            target.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 240, 0, false, true, true));
                        } else {
                            target.m_7292_(new MobEffectInstance(LanvaLiaMod.ENTANGLED.get(), 60, 0, false, true, true));
                        }
                    }
                }
            }

            travelled = endDistance;
            // The teleport is tried only on the final tick. If no destination is found within 4,
            // the owner stays put.
            if (burrowingBushActive && travelled >= 16.0) {
                Vec3 destination = findNearbySafeTeleportDestination(owner, start.m_82549_(direction.m_82490_(travelled)), 4.0);
                if (destination != null) {
                    owner.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
                    owner.f_19864_ = true;
                }
            }

            return travelled < 16.0;
        }

    }

    private static final class ThornyBloomRing {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private final float damage;
        private final Set<UUID> hitEntities = new HashSet<>();
        private int age;
        private double travelled;

        private ThornyBloomRing(ServerLevel level, UUID ownerId, Vec3 center, float damage) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
            this.damage = damage;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            double startDistance = travelled;
            double endDistance = Math.min(6.0, startDistance + 0.4);
            renderThornyBloomParticles(level, center, endDistance);

            AABB hitBounds = new AABB(
                center.f_82479_ - endDistance - 0.65, center.f_82480_ - 1.0, center.f_82481_ - endDistance - 0.65,
                center.f_82479_ + endDistance + 0.65, center.f_82480_ + 1.5, center.f_82481_ + endDistance + 0.65
            );
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                hitBounds,
                entity -> entity.m_6084_() && entity.m_20148_() != ownerId
            )) {
                if (!shouldHitThornyBloomTarget(target)) {
                    continue;
                }
                double horizontalDistance = Math.sqrt(target.m_20275_(center.f_82479_, target.m_20186_(), center.f_82481_));
                // Only targets in the band swept this tick are hit, widened by 0.65 on each side.
                // The set keeps each target to one hit per ring.
                if (horizontalDistance >= startDistance - 0.65 && horizontalDistance <= endDistance + 0.65 && hitEntities.add(target.m_20148_())) {
                    target.m_6469_(owner.m_269291_().m_269104_(owner, owner), damage);
                    // This is checked after the damage, so energy is restored only for targets
                    // this hit leaves failing the check.
                    if (!target.m_6084_()) {
                        PlayerClassState.restoreEnergy(owner, 10);
                    }
                }
            }

            travelled = endDistance;
            age++;
            // Both limits end the ring together, since 15 steps of 0.4 reach 6.0. The age cap
            // still ends it if rounding leaves the radius just short of 6.0.
            return age < 15 && travelled < 6.0;
        }

        private boolean shouldHitThornyBloomTarget(LivingEntity target) {
            // Non-players are always hit, and players are skipped only when their selected class
            // is DRUID.
            return !(target instanceof Player playerTarget) || PlayerClassState.getSelectedClass(playerTarget) != PlayerClass.DRUID;
        }

    }

    private static final class NoxiousFumesCloud {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private int age;

        private NoxiousFumesCloud(ServerLevel level, UUID ownerId, Vec3 center) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null) {
                return false;
            }

            renderNoxiousFumesCloud(level, center, age);
            AABB bounds = new AABB(
                center.f_82479_ - 2.5, center.f_82480_, center.f_82481_ - 2.5,
                center.f_82479_ + 2.5, center.f_82480_ + 3.0, center.f_82481_ + 2.5
            );
            double radiusSqr = 2.5 * 2.5;
            // The box is a square, and the horizontal distance check makes the area a cylinder of
            // radius 2.5 and height 3.
            List<LivingEntity> cloudTargets = level.m_6443_(
                LivingEntity.class,
                bounds,
                candidate -> candidate.m_6084_()
                    && candidate.m_20148_() != ownerId
                    && candidate.m_20275_(center.f_82479_, candidate.m_20186_(), center.f_82481_) <= radiusSqr
            );
            for (LivingEntity target : cloudTargets) {
                // The effect is reapplied every tick with an 80-tick duration, so it outlasts a
                // target's exit from the cloud.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 0, false, true, true));
            }
            // Damage lands at ages 15, 30, 45, 60 and 75, so five hits of 2.0 over the cloud's
            // life.
            if (age > 0 && age % 15 == 0) {
                for (LivingEntity target : cloudTargets) {
                    target.m_6469_(owner.m_269291_().m_269104_(owner, owner), 2.0F);
                }
            }

            age++;
            return age < 80;
        }

    }

    private static final class FighterChargeState {
        private Vec3 direction;
        private final boolean bullsRushActive;
        private final double anchorX;
        private final double anchorY;
        private final double anchorZ;
        private final Set<UUID> hitEntities = new HashSet<>();
        private final Set<UUID> draggedEntities = new HashSet<>();
        private double remainingDistance;
        private int ticksActive;
        private int windupTicksRemaining;

        private FighterChargeState(Vec3 direction, double remainingDistance, int ticksActive, int windupTicksRemaining, boolean bullsRushActive, double anchorX, double anchorY, double anchorZ) {
            this.direction = direction;
            this.remainingDistance = remainingDistance;
            this.ticksActive = ticksActive;
            this.windupTicksRemaining = windupTicksRemaining;
            this.bullsRushActive = bullsRushActive;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.anchorZ = anchorZ;
        }

    }

    private static final class PaladinHeroState {
        private final Vec3 direction;
        private final boolean sacrificeActive;
        private final boolean protectiveTackleActive;
        private Vec3 lastPosition;
        /**
         * The hero dash starts with 8.0 of travel.
         */
        private double remainingDistance = 8.0;
        private int ticksActive;

        private PaladinHeroState(Vec3 direction, Vec3 lastPosition, boolean sacrificeActive, boolean protectiveTackleActive) {
            this.direction = direction;
            this.lastPosition = lastPosition;
            this.sacrificeActive = sacrificeActive;
            this.protectiveTackleActive = protectiveTackleActive;
        }

    }

    private static final class DruidLeafDanceState {
        private final boolean autumnVeilActive;
        private final boolean twisterActive;
        private final Set<UUID> healedEntityIds = new HashSet<>();
        private int ticksActive;

        private DruidLeafDanceState(boolean autumnVeilActive, boolean twisterActive) {
            this.autumnVeilActive = autumnVeilActive;
            this.twisterActive = twisterActive;
        }

    }

    private static final class FighterWhirlwindSlashState {
        private final double anchorX;
        private final double anchorY;
        private final double anchorZ;
        private final boolean cycloneActive;
        private final int maxTicks;
        private final float damageMultiplier;
        private int ticksActive;

        private FighterWhirlwindSlashState(double anchorX, double anchorY, double anchorZ, boolean cycloneActive, int maxTicks, float damageMultiplier) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.anchorZ = anchorZ;
            this.cycloneActive = cycloneActive;
            this.maxTicks = maxTicks;
            this.damageMultiplier = damageMultiplier;
        }

    }

    private static final class SpectralShield {
        private final ServerLevel level;
        private final UUID ownerId;
        private final boolean spectralFuryActive;
        private final boolean spectralAegisActive;
        private final double halfWidth;
        private final Map<UUID, Integer> contactCooldowns = new HashMap<>();
        private int remainingHits;

        private SpectralShield(ServerLevel level, UUID ownerId, boolean spectralFuryActive, boolean spectralAegisActive) {
            this.level = level;
            this.ownerId = ownerId;
            this.spectralFuryActive = spectralFuryActive;
            this.spectralAegisActive = spectralAegisActive;
            this.halfWidth = spectralAegisActive ? 2.65 : 1.65;
            // Fury takes precedence over Aegis for the hit budget, while the width follows Aegis
            // alone.
            this.remainingHits = spectralFuryActive ? 8 : (spectralAegisActive ? 10 : 5);
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            // Entries are dropped at 1 before the rest are decremented, so no entry is ever stored
            // at 0. An entity stored at 8 is skipped for the next 7 ticks and can bounce again on
            // the 8th.
            contactCooldowns.entrySet().removeIf(entry -> entry.getValue() <= 1);
            contactCooldowns.replaceAll((entityId, ticks) -> ticks - 1);

            Vec3 forward = getHorizontalLook(owner);
            // This is forward turned a quarter turn in the horizontal plane, giving the shield's
            // width axis.
            Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
            // The shield plane sits 2.0 ahead of the owner and 0.05 up.
            Vec3 center = owner.m_20182_().m_82520_(0.0, 0.05, 0.0).m_82549_(forward.m_82490_(2.0));
            render(level, center, forward, lateral);

            // The box pads the shield by 1.0 sideways and 0.30 vertically, matching the vertical
            // range in isCrossingShield.
            AABB bounds = new AABB(
                center.f_82479_ - halfWidth - 1.0, center.f_82480_ - 0.30, center.f_82481_ - halfWidth - 1.0,
                center.f_82479_ + halfWidth + 1.0, center.f_82480_ + 2.25 + 0.30, center.f_82481_ + halfWidth + 1.0
            );
            for (Entity entity : level.m_6249_(
                owner,
                bounds,
                candidate -> candidate.m_6084_() && candidate.m_20148_() != ownerId && isBlockedByShield(candidate)
            )) {
                if (contactCooldowns.containsKey(entity.m_20148_()) || !isCrossingShield(entity, center, forward, lateral)) {
                    continue;
                }

                bounceEntity(entity, center, forward, lateral);
                if (spectralFuryActive && entity instanceof Mob mob && isHostileMob(mob)) {
                    mob.m_6469_(owner.m_269291_().m_269104_(owner, owner), 5.0F);
                }
                // Every bounce uses up one hit, including projectiles and non-hostile mobs.
                contactCooldowns.put(entity.m_20148_(), 8);
                remainingHits--;
                if (remainingHits <= 0) {
                    // The 400-tick cooldown is set only when the hit budget runs out.
                    PlayerClassState.setCooldownTicks(owner, "paladin_spectral_shield", 400);
                    owner.m_21195_(MobEffects.f_19597_);
                    return false;
                }
            }

            return true;
        }

        private boolean isBlockedByShield(Entity entity) {
            return entity instanceof Projectile || entity instanceof Mob;
        }

        private boolean isCrossingShield(Entity entity, Vec3 center, Vec3 forward, Vec3 lateral) {
            // The sample point is at mid-height, capped at 1.125 so tall entities are tested
            // within the shield's height.
            Vec3 position = entity.m_20182_().m_82520_(0.0, Math.min(entity.m_20206_() * 0.5, 1.125), 0.0);
            // The previous position is estimated by stepping back one velocity from the current
            // sample point.
            Vec3 previous = position.m_82546_(entity.m_20184_());
            Vec3 relative = position.m_82546_(center);
            Vec3 previousRelative = previous.m_82546_(center);

            double lateralDistance = relative.m_82526_(lateral);
            // The entity's half width is included, so an entity overlapping the shield edge still
            // counts.
            if (Math.abs(lateralDistance) > halfWidth + entity.m_20205_() * 0.5) {
                return false;
            }

            AABB entityBounds = entity.m_20191_();
            double shieldMinY = center.f_82480_ - 0.30;
            double shieldMaxY = center.f_82480_ + 2.25 + 0.30;
            if (entityBounds.f_82292_ < shieldMinY || entityBounds.f_82289_ > shieldMaxY) {
                return false;
            }

            double planeDistance = relative.m_82526_(forward);
            double previousPlaneDistance = previousRelative.m_82526_(forward);
            double approach = entity.m_20184_().m_82526_(forward);

            // With Fury, any mob inside the band on either side bounces, whatever its direction of
            // travel.
            if (spectralFuryActive && entity instanceof Mob) {
                return Math.abs(planeDistance) <= 0.45 + entity.m_20205_() * 0.5;
            }

            // Without Fury, a bounce needs the entity to have crossed from beyond 0.45 in front to
            // inside it this tick, or to be within the band while moving backwards faster than
            // 0.02.
            return (previousPlaneDistance > 0.45 && planeDistance <= 0.45)
                || (Math.abs(planeDistance) <= 0.45 && approach < -0.02);
        }

        private void bounceEntity(Entity entity, Vec3 center, Vec3 forward, Vec3 lateral) {
            Vec3 position = entity.m_20182_();
            Vec3 relative = position.m_82546_(center);
            // The entity is pushed out to 0.70 past the plane plus half its width, with its
            // sideways and vertical offsets clamped to the shield's extent.
            double lateralDistance = Mth.m_14008_(relative.m_82526_(lateral), -halfWidth, halfWidth);
            double yOffset = Mth.m_14008_(relative.f_82480_, -0.20, 2.25);
            Vec3 bouncePosition = center
                .m_82549_(lateral.m_82490_(lateralDistance))
                .m_82520_(0.0, yOffset, 0.0)
                .m_82549_(forward.m_82490_(0.70 + entity.m_20205_() * 0.5));

            entity.m_6021_(bouncePosition.f_82479_, bouncePosition.f_82480_, bouncePosition.f_82481_);

            Vec3 velocity = entity.m_20184_();
            double forwardSpeed = velocity.m_82526_(forward);
            double bounceSpeed = (spectralFuryActive && entity instanceof Mob) ? 2.2 : 0.75;
            // This mirrors the forward part of the velocity and then adds a forward push. For a
            // unit forward, a forward speed of -0.5 becomes 0.5 + 0.75 = 1.25.
            Vec3 reflected = velocity.m_82546_(forward.m_82490_(2.0 * forwardSpeed))
                .m_82549_(forward.m_82490_(bounceSpeed));
            if (spectralFuryActive && entity instanceof Mob) {
                reflected = new Vec3(reflected.f_82479_, Math.max(reflected.f_82480_, 0.35), reflected.f_82481_);
            }
            entity.m_20256_(reflected);
            entity.f_19864_ = true;

            if (entity instanceof Mob mob) {
                mob.m_21573_().m_26573_();
            }
        }

        private void render(ServerLevel level, Vec3 center, Vec3 forward, Vec3 lateral) {
            DustParticleOptions particle = spectralFuryActive
                ? PALADIN_SPECTRAL_FURY_PARTICLE
                : PALADIN_SPECTRAL_SHIELD_PARTICLE;
            // The column count scales with width, giving 4 per side at the base half width of
            // 1.65.
            int halfColumnCount = Mth.m_14165_(4.0 * halfWidth / 1.65);
            for (int xIndex = -halfColumnCount; xIndex <= halfColumnCount; xIndex++) {
                double widthFactor = xIndex / (double) halfColumnCount;
                // The curve bows the centre column 0.18 forward and leaves the edges on the plane.
                double curve = (1.0 - widthFactor * widthFactor) * 0.18;
                Vec3 columnBase = center
                    .m_82549_(lateral.m_82490_(widthFactor * halfWidth))
                    .m_82549_(forward.m_82490_(curve));
                // Rows run every 0.35 up to 2.25, with the slack guarding against rounding on the
                // last row.
                for (double y = 0.0; y <= 2.25 + 1.0e-4; y += 0.35) {
                    level.m_8767_(particle, columnBase.f_82479_, columnBase.f_82480_ + y, columnBase.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
                }
            }
        }
    }

    private static void spawnWarlockMindwarpParticles(ServerLevel level, Vec3 origin, List<LivingEntity> targets) {
        level.m_8767_(WARLOCK_MINDWARP_PARTICLE, origin.f_82479_, origin.f_82480_, origin.f_82481_, 16, 0.25, 0.35, 0.25, 0.01);
        for (LivingEntity target : targets) {
            // The marker sits at mid-height, capped at 0.9 above the target's position.
            Vec3 targetCenter = target.m_20182_().m_82520_(0.0, Math.min(target.m_20206_() * 0.5, 0.9), 0.0);
            level.m_8767_(WARLOCK_MINDWARP_PARTICLE, targetCenter.f_82479_, targetCenter.f_82480_, targetCenter.f_82481_, 8, 0.18, 0.28, 0.18, 0.01);
        }
    }

}
