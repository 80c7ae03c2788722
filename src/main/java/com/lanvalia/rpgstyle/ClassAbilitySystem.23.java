package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Dust colours are RGB components in the 0–1 range; the second value is the particle scale.
 */
public final class ClassAbilitySystem {
    private static final DustParticleOptions MAGE_MAGMA_FLARE_PARTICLE = new DustParticleOptions(new Vector3f(0.98F, 0.4F, 0.08F), 1.1F);
    private static final DustParticleOptions MAGE_MAGMA_FLARE_CORE_PARTICLE = new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.2F), 0.9F);
    /**
     * Lingering ground patches left by magma flare splinters; each entry is added when a splinter
     * detonates.
     */
    private static final List<MageMagmaFlareSurface> ACTIVE_MAGE_MAGMA_FLARE_SURFACES = new ArrayList<>();

    /**
     * A falling splinter stepped by hand each tick; it detonates when it hits a block or when its
     * lifetime runs out.
     */
    private static final class MageMagmaFlareSplinterProjectile {
        private final ServerLevel level;
        private final UUID ownerId;
        private final float damage;
        private final int refundEnergy;
        private Vec3 position;
        private Vec3 velocity;
        private int age;

        private MageMagmaFlareSplinterProjectile(ServerLevel level, UUID ownerId, Vec3 position, Vec3 velocity, float damage, int refundEnergy) {
            this.level = level;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.damage = damage;
            this.refundEnergy = refundEnergy;
        }

        /**
         * Returns false once the splinter is finished. If the owner lookup gives null or m_6084_
         * is false, it ends without detonating.
         */
        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            Vec3 previous = this.position;
            // Gravity takes 0.055 off the vertical speed each tick, so over the full 20-tick life
            // it falls 1.1 faster than at launch.
            this.velocity = this.velocity.m_82520_(0.0, -0.055, 0.0);
            Vec3 next = previous.m_82549_(this.velocity);
            ClassAbilitySystem.renderScaledFireTrail(level, previous, next, MAGE_MAGMA_FLARE_PARTICLE, 0.22, 0.03);
            ClassAbilitySystem.renderScaledFireOrb(level, next, MAGE_MAGMA_FLARE_PARTICLE, MAGE_MAGMA_FLARE_CORE_PARTICLE, 0.55);
            // The ray is cast from the old to the new position before the move is kept, so a fast
            // splinter cannot pass through a thin block between ticks.
            BlockHitResult hitResult = level.m_45547_(new ClipContext(previous, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            if (hitResult.m_6662_() != HitResult.Type.MISS) {
                // Detonates at the exact hit point rather than at the next position, which may be
                // inside the block.
                this.detonate(level, hitResult.m_82450_());
                return false;
            }

            this.position = next;
            this.age++;
            // Lifetime cap of 20 ticks: an unobstructed splinter bursts in mid-air where it
            // stands.
            if (this.age >= 20) {
                this.detonate(level, this.position);
                return false;
            }
            return true;
        }

        /**
         * Nothing happens, including no lingering surface, if the owner is gone by the time of
         * impact.
         */
        private void detonate(ServerLevel level, Vec3 center) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return;
            }

            ClassAbilitySystem.renderScaledFireOrb(level, center, MAGE_MAGMA_FLARE_PARTICLE, MAGE_MAGMA_FLARE_CORE_PARTICLE, 0.65);
            ClassAbilitySystem.renderScaledFireSurface(level, center, 2.25, MAGE_MAGMA_FLARE_PARTICLE);
            // The box is only a coarse filter. The real area is a horizontal circle of radius
            // 2.25, from 0.5 below to 0.9 above the centre.
            AABB bounds = new AABB(center.f_82479_ - 2.25, center.f_82480_ - 0.5, center.f_82481_ - 2.25, center.f_82479_ + 2.25, center.f_82480_ + 0.9, center.f_82481_ + 2.25);
            double radiusSqr = 2.25 * 2.25;
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                bounds,
                entity -> entity.m_6084_()
                    && entity != owner
                    && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), center) <= radiusSqr
            )) {
                if (this.damage > 0.0F) {
                    ClassAbilitySystem.hurtWithMageSkill(owner, target, this.damage, 2, this.refundEnergy);
                }
            }
            // The surface is added even when the damage is zero, so a harmless splinter still
            // leaves burning ground.
            ACTIVE_MAGE_MAGMA_FLARE_SURFACES.add(new MageMagmaFlareSurface(level, this.ownerId, center));
        }
    }

    /**
     * A slash that sweeps forward along a fixed direction. Each tick it covers the next segment of
     * its 8-block path.
     */
    private static final class MageInfusionSlash {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 start;
        private final Vec3 direction;
        private final float damage;
        private final Set<UUID> hitEntities = new HashSet<>();
        private double travelled;
        private int age;

        private MageInfusionSlash(ServerLevel level, UUID ownerId, Vec3 start, Vec3 direction, float damage) {
            this.level = level;
            this.ownerId = ownerId;
            this.start = start;
            this.direction = direction;
            this.damage = damage;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            double startDistance = this.travelled;
            // Advances 12/45 ≈ 0.267 blocks per tick, so 8 blocks take 30 ticks. The min keeps the
            // final segment from passing 8.
            double endDistance = Math.min(8.0, this.travelled + (12.0 / 45.0));
            Vec3 segmentStart = this.start.m_82549_(this.direction.m_82490_(startDistance));
            Vec3 segmentEnd = this.start.m_82549_(this.direction.m_82490_(endDistance));
            ClassAbilitySystem.renderMageInfusionSlashSegment(level, segmentStart, segmentEnd);

            AABB hitBounds = new AABB(segmentStart, segmentEnd).m_82377_(0.9, 0.9, 0.9);
            Vec3 lateral = new Vec3(-this.direction.f_82481_, 0.0, this.direction.f_82479_).m_82541_();
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                hitBounds,
                entity -> entity.m_6084_() && entity.m_20148_() != this.ownerId
            )) {
                Vec3 targetCenter = target.m_20191_().m_82399_();
                Vec3 relative = targetCenter.m_82546_(this.start);
                double forwardDistance = relative.m_82526_(this.direction);
                // Only targets whose centre projects inside this tick's segment count, so
                // consecutive segments do not test the same span twice.
                if (forwardDistance < startDistance || forwardDistance > endDistance) {
                    continue;
                }
                double lateralDistance = Math.abs(relative.m_82526_(lateral));
                // The set keeps one hit per entity for the whole slash, even when the padded box
                // catches it on several ticks.
                if (lateralDistance <= 0.9 && this.hitEntities.add(target.m_20148_())) {
                    target.m_6469_(owner.m_269291_().m_269104_(owner, owner), this.damage);
                }
            }

            this.travelled = endDistance;
            this.age++;
            // The age cap of 30 matches the 8-block distance. It also ends the slash if
            // floating-point sums leave travelled just under 8.
            return this.age < 30 && this.travelled < 8.0;
        }
    }

    /**
     * A sphere centred on the owner that grows for 80 ticks, pulses damage and then detonates on
     * tick 100.
     */
    private static final class MageNovaSphere {
        private final ServerLevel level;
        private final UUID ownerId;
        private final int energyConsumed;
        private final Set<UUID> affectedEntityIds = new HashSet<>();
        private int age;

        private MageNovaSphere(ServerLevel level, UUID ownerId, int energyConsumed) {
            this.level = level;
            this.ownerId = ownerId;
            this.energyConsumed = energyConsumed;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            Vec3 center = owner.m_20191_().m_82399_();
            double radius = this.getCurrentRadius();
            ClassAbilitySystem.renderMageNovaSphere(level, center, radius, this.age);

            // Damage lands on even ticks from 2 to 98, which is 49 pulses of 3 damage. Tick 0 is
            // skipped because the radius is still 0 there.
            if (this.age > 0 && this.age % 2 == 0) {
                AABB bounds = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
                double radiusSqr = radius * radius;
                for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    bounds,
                    entity -> entity.m_6084_()
                        && entity != owner
                        && entity.m_20191_().m_82399_().m_82557_(center) <= radiusSqr
                )) {
                    // Anything touched by any pulse is remembered for the final detonation, even
                    // if it later leaves the sphere.
                    this.affectedEntityIds.add(target.m_20148_());
                    ClassAbilitySystem.hurtWithMageSkill(owner, target, 3.0F, 4, 0);
                }
            }

            this.age++;
            if (this.age >= 100) {
                this.detonate(owner);
                return false;
            }
            return true;
        }

        private double getCurrentRadius() {
            // Grows linearly: radius 5 at tick 40, 10 from tick 80 until the end.
            double progress = Math.min(1.0, this.age / 80.0);
            return 10.0 * progress;
        }

        /**
         * Targets are looked up again by UUID because they may have died, unloaded or moved since
         * they were recorded.
         */
        private void detonate(ServerPlayer owner) {
            Vec3 ownerCenter = owner.m_20191_().m_82399_();
            for (UUID affectedEntityId : this.affectedEntityIds) {
                LivingEntity target = ClassAbilitySystem.findLivingEntity(this.level, affectedEntityId);
                if (target == null || !target.m_6084_() || target == owner) {
                    continue;
                }

                // Scales with current health and energy spent, capped at 25. Example: 40 health ×
                // 50 energy × 0.005 = 10 damage.
                float damage = Math.min(25.0F, target.m_21223_() * this.energyConsumed * 0.005F);
                if (damage > 0.0F) {
                    ClassAbilitySystem.hurtWithMageSkill(owner, target, damage, 4, 0);
                }
                // The detonation hit may have killed the target, so the knockback is skipped in
                // that case.
                if (!target.m_6084_()) {
                    continue;
                }
                Vec3 direction = target.m_20191_().m_82399_().m_82546_(ownerCenter);
                if (direction.m_165925_() < 0.0001) {
                    direction = ClassAbilitySystem.getHorizontalLook(owner);
                }
                target.m_147240_(4.5, owner.m_20185_() - target.m_20185_(), owner.m_20189_() - target.m_20189_());
                Vec3 movement = target.m_20184_();
                // Lifts the target with at least 0.45 upward speed and keeps any higher value
                // already set by the knockback call.
                target.m_20334_(movement.f_82479_, Math.max(movement.f_82480_, 0.45), movement.f_82481_);
                target.f_19864_ = true;
                if (target instanceof Mob mob) {
                    mob.m_21573_().m_26573_();
                }
            }
        }
    }

    /**
     * A burning patch, radius 5, lasting 200 ticks. Its filter does not exclude the owner, unlike
     * the magma flare surface.
     */
    private static final class MageFireSurface {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private int age;

        private MageFireSurface(ServerLevel level, UUID ownerId, Vec3 center) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            ClassAbilitySystem.renderMageFireballSurface(level, this.center);
            // The vertical span runs from 0.5 below to 1.35 above the centre; the horizontal check
            // below makes the area round.
            AABB bounds = new AABB(this.center.f_82479_ - 5.0, this.center.f_82480_ - 0.5, this.center.f_82481_ - 5.0, this.center.f_82479_ + 5.0, this.center.f_82480_ + 1.35, this.center.f_82481_ + 5.0);
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                bounds,
                entity -> entity.m_6084_()
                    && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= 5.0 * 5.0
            )) {
                target.m_20254_(5);
            }

            this.age++;
            return this.age < 200;
        }
    }

    /**
     * The smaller patch left by a splinter: radius 2.25, 200 ticks, and it skips the owner.
     */
    private static final class MageMagmaFlareSurface {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private int age;

        private MageMagmaFlareSurface(ServerLevel level, UUID ownerId, Vec3 center) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            ClassAbilitySystem.renderScaledFireSurface(level, this.center, 2.25, MAGE_MAGMA_FLARE_PARTICLE);
            AABB bounds = new AABB(
                this.center.f_82479_ - 2.25,
                this.center.f_82480_ - 0.5,
                this.center.f_82481_ - 2.25,
                this.center.f_82479_ + 2.25,
                this.center.f_82480_ + 0.9,
                this.center.f_82481_ + 2.25
            );
            double radiusSqr = 2.25 * 2.25;
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                bounds,
                entity -> entity.m_6084_()
                    && entity != owner
                    && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= radiusSqr
            )) {
                target.m_20254_(5);
            }

            this.age++;
            return this.age < 200;
        }
    }

    /**
     * A rain cloud covering a cylinder of radius 2 and height 4 above the centre, lasting 100
     * ticks.
     */
    private static final class DruidDownpourZone {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private final DruidDownpourAugmentMode augmentMode;
        private int age;

        private DruidDownpourZone(ServerLevel level, UUID ownerId, Vec3 center, DruidDownpourAugmentMode augmentMode) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
            this.augmentMode = augmentMode;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            if (this.augmentMode == DruidDownpourAugmentMode.FLASH_FLOOD) {
                ClassAbilitySystem.renderFlashFloodDownpour(level, this.center, this.age);
            } else {
                ClassAbilitySystem.renderDruidDownpour(level, this.center, this.age);
            }
            AABB bounds = new AABB(this.center.f_82479_ - 2.0, this.center.f_82480_, this.center.f_82481_ - 2.0, this.center.f_82479_ + 2.0, this.center.f_82480_ + 4.0, this.center.f_82481_ + 2.0);
            double radiusSqr = 2.0 * 2.0;
            if (this.augmentMode == DruidDownpourAugmentMode.FLASH_FLOOD) {
                // Aggro is cleared every tick, not only on pulse ticks, so hostile mobs inside
                // cannot keep the owner as a target.
                this.suppressFlashFloodAggroInCloud(level, owner, bounds, radiusSqr);
            }
            // Pulses on ticks 5, 10, … 95, which gives 19 per cast.
            if (this.age > 0 && this.age % 5 == 0) {
                for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    bounds,
                    entity -> entity.m_6084_() && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= radiusSqr
                )) {
                    if (this.augmentMode == DruidDownpourAugmentMode.NONE || this.augmentMode == DruidDownpourAugmentMode.FLASH_FLOOD) {
                        if (target.m_20148_() == this.ownerId) {
                            continue;
                        }
                        // 8% of m_21233_, capped at 5. Example: 40 × 0.08 = 3.2. At 62.5 and above
                        // it is always 5.
                        float damage = Math.min(5.0F, target.m_21233_() * 0.08F);
                        if (damage <= 0.0F) {
                            continue;
                        }
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 0, false, true, true));
                        // Stamped with game time + 1, so the mark only covers the hit that
                        // follows.
                        target.getPersistentData().m_128356_("LanvaLiaNoKnockbackUntil", level.m_46467_() + 1L);
                        ClassAbilitySystem.hurtWithDruidActiveSkill(owner, target, damage);
                        continue;
                    }

                    // The buff modes apply to every player in the cloud, including the owner.
                    if (target instanceof Player) {
                        if (this.augmentMode == DruidDownpourAugmentMode.SUNSHOWER) {
                            target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 1, false, true, true));
                        } else if (this.augmentMode == DruidDownpourAugmentMode.MOONSHOWER) {
                            target.m_7292_(new MobEffectInstance(LanvaLiaMod.BLUR.get(), 80, 0, false, true, true));
                        }
                    } else if (target instanceof Mob mob && ClassAbilitySystem.isHostileMob(mob)) {
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 0, false, true, true));
                    }
                }
            }
            // Lightning on ticks 30, 60 and 90 only. Tick 0 is excluded so the cast does not
            // strike at once.
            if (this.augmentMode == DruidDownpourAugmentMode.FLASH_FLOOD && this.age > 0 && this.age % 30 == 0) {
                this.strikeFlashFloodLightning(level, owner);
            }

            this.age++;
            return this.age < 100;
        }

        private void suppressFlashFloodAggroInCloud(ServerLevel level, ServerPlayer owner, AABB bounds, double radiusSqr) {
            for (Mob mob : level.m_6443_(
                Mob.class,
                bounds,
                entity -> entity.m_6084_()
                    && ClassAbilitySystem.isHostileMob(entity)
                    && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= radiusSqr
            )) {
                // Only mobs currently targeting the owner are calmed. Mobs chasing anyone else
                // keep their target.
                if (ClassAbilitySystem.isFlashFloodAggroImmuneMob(mob) || mob.m_5448_() != owner) {
                    continue;
                }
                mob.m_6710_(null);
                mob.m_21573_().m_26573_();
            }
        }

        private void strikeFlashFloodLightning(ServerLevel level, ServerPlayer owner) {
            // The strike area is wider than the cloud: radius 5, from 1 below the centre to 1
            // above the cloud top.
            AABB strikeBounds = new AABB(this.center.f_82479_ - 5.0, this.center.f_82480_ - 1.0, this.center.f_82481_ - 5.0, this.center.f_82479_ + 5.0, this.center.f_82480_ + 4.0 + 1.0, this.center.f_82481_ + 5.0);
            double strikeRadiusSqr = 5.0 * 5.0;
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                strikeBounds,
                entity -> entity.m_6084_()
                    && entity != owner
                    && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= strikeRadiusSqr
            )) {
                ClassAbilitySystem.spawnVisualLightning(level, target.m_20182_());
                // 10 base plus 25% of m_21233_, capped at 20 extra. Example: 40 gives 20 total,
                // and 80 or more gives the maximum of 30.
                float bonusDamage = Math.min(20.0F, target.m_21233_() * 0.25F);
                ClassAbilitySystem.hurtWithDruidActiveSkill(owner, target, 10.0F + bonusDamage);
            }
        }

        private boolean contains(LivingEntity entity) {
            return ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= 2.0 * 2.0
                && entity.m_20186_() >= this.center.f_82480_
                && entity.m_20186_() <= this.center.f_82480_ + 4.0;
        }
    }

    private enum DruidDownpourAugmentMode {
        NONE,
        SUNSHOWER,
        MOONSHOWER,
        FLASH_FLOOD
    }

    private enum DruidSappingRootAugmentMode {
        NONE,
        NATURES_GIFT,
        VILE_FLOWER
    }

    /**
     * Roots that last 100 ticks. Players count within a sphere of radius 8; hostile mobs count
     * within a sphere of radius 6.
     */
    private static final class SappingRootZone {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private final float damagePerPulse;
        private final DruidSappingRootAugmentMode augmentMode;
        private int age;

        private SappingRootZone(ServerLevel level, UUID ownerId, Vec3 center, float damagePerPulse, DruidSappingRootAugmentMode augmentMode) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
            this.damagePerPulse = damagePerPulse;
            this.augmentMode = augmentMode;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            ClassAbilitySystem.renderSappingRootCluster(level, this.center);
            AABB playerBounds = new AABB(this.center.f_82479_ - 8.0, this.center.f_82480_ - 1.0, this.center.f_82481_ - 8.0, this.center.f_82479_ + 8.0, this.center.f_82480_ + 3.0, this.center.f_82481_ + 8.0);
            double healRangeSqr = 8.0 * 8.0;
            List<Player> playersInRange = level.m_6443_(
                Player.class,
                playerBounds,
                entity -> entity.m_6084_() && entity.m_20238_(this.center) <= healRangeSqr
            );
            // Pulses fall on ticks 30, 60 and 90, so a zone gets three.
            boolean pulseTick = this.age > 0 && this.age % 30 == 0;

            // Nature's Gift only buffs players and returns early, so hostile mobs are neither
            // slowed nor damaged in this mode.
            if (this.augmentMode == DruidSappingRootAugmentMode.NATURES_GIFT) {
                // Refreshed every tick with a 2-tick window, so the regen flag expires soon after
                // a player leaves the range.
                long energyRegenUntil = level.m_46467_() + 2L;
                for (Player player : playersInRange) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 1, false, true, true));
                    player.getPersistentData().m_128356_("LanvaLiaDruidNaturesGiftEnergyRegenUntil", energyRegenUntil);
                }
                this.age++;
                return this.age < 100;
            }

            AABB hostileBounds = new AABB(this.center.f_82479_ - 6.0, this.center.f_82480_ - 1.0, this.center.f_82481_ - 6.0, this.center.f_82479_ + 6.0, this.center.f_82480_ + 3.0, this.center.f_82481_ + 6.0);
            double hostileRangeSqr = 6.0 * 6.0;
            List<Mob> hostileTargets = level.m_6443_(
                Mob.class,
                hostileBounds,
                entity -> entity.m_6084_()
                    && ClassAbilitySystem.isHostileMob(entity)
                    && entity.m_20238_(this.center) <= hostileRangeSqr
            );
            for (Mob target : hostileTargets) {
                // The slow is reapplied each tick with a 6-tick duration, so it fades almost as
                // soon as a mob walks out.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 6, 3, false, true, true));
            }

            // Vile Flower hurts every player in range, including the owner, even when there are no
            // hostile mobs.
            if (pulseTick && this.augmentMode == DruidSappingRootAugmentMode.VILE_FLOWER) {
                float totalPlayerDamage = 0.0F;
                for (Player player : playersInRange) {
                    float previousHealth = player.m_21223_();
                    ClassAbilitySystem.hurtWithDruidActiveSkill(owner, player, 2.0F);
                    // Counts the health actually lost rather than the requested 2, so blocked or
                    // reduced hits add less. The max ignores any rise in health.
                    totalPlayerDamage += Math.max(0.0F, previousHealth - player.m_21223_());
                }
                if (totalPlayerDamage > 0.0F) {
                    // Every hostile takes the full total. Example: 3 players each losing 2 gives 6
                    // × 2.5 = 15 to each mob.
                    float hostileDamage = totalPlayerDamage * 2.5F;
                    for (Mob target : hostileTargets) {
                        ClassAbilitySystem.hurtWithDruidActiveSkill(owner, target, hostileDamage);
                    }
                }
            } else if (pulseTick && !hostileTargets.isEmpty()) {
                float totalDamage = 0.0F;
                for (Mob target : hostileTargets) {
                    float previousHealth = target.m_21223_();
                    ClassAbilitySystem.hurtWithDruidActiveSkill(owner, target, this.damagePerPulse);
                    // Health lost is measured here too, so overkill on a nearly dead mob only
                    // counts its remaining health.
                    totalDamage += Math.max(0.0F, previousHealth - target.m_21223_());
                }

                if (totalDamage > 0.0F) {
                    // 40% of the total damage, capped at 10, given to each player in range.
                    // Example: 3 mobs losing 8 each gives 24 × 0.4 = 9.6.
                    float healing = Math.min(10.0F, totalDamage * 0.4F);
                    for (Player player : playersInRange) {
                        player.m_5634_(healing);
                    }
                }
            }

            this.age++;
            return this.age < 100;
        }
    }
}
