package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ClassAbilitySystem {

    private static final DustParticleOptions MAGE_VOID_PARTICLE = new DustParticleOptions(new Vector3f(0.08F, 0.04F, 0.12F), 1.0F);
    private static final DustParticleOptions WARLOCK_CURSE_PARTICLE = new DustParticleOptions(new Vector3f(0.62F, 0.20F, 0.85F), 1.0F);
    private static final DustParticleOptions DRUID_DOWNPOUR_CLOUD_PARTICLE = new DustParticleOptions(new Vector3f(0.62F, 0.68F, 0.76F), 1.1F);

    private enum DruidSappingRootAugmentMode { NONE, NATURES_GIFT, VILE_FLOWER }

    private static final List<SappingRootZone> ACTIVE_SAPPING_ROOT_ZONES = new ArrayList<>();
    private static final List<MageFireSurface> ACTIVE_MAGE_FIRE_SURFACES = new ArrayList<>();

    /**
     * Picks a random living entity within 5 blocks of center for the next bounce, skipping the
     * owner, center itself and any UUID already in hitTargets. hitTargets is only read here.
     * Returns null when nothing qualifies.
     */
    private static LivingEntity findMageZappingStrikesBounceTarget(ServerLevel level, ServerPlayer owner, LivingEntity center, Set<UUID> hitTargets) {
        double searchRadiusSq = 25.0;
        List<LivingEntity> candidates = new ArrayList<>();
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, center.m_20191_().m_82400_(5.0), entity ->
                entity.m_6084_()
                        && entity != owner
                        && entity != center
                        && !hitTargets.contains(entity.m_20148_())
        )) {
            // The box query is a cube grown by 5.0; 25.0 is 5 squared, which trims corner hits to
            // a sphere.
            if (candidate.m_20280_(center) <= searchRadiusSq) {
                candidates.add(candidate);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        // Each candidate has an equal chance, drawn from the level's random source.
        return candidates.get(level.f_46441_.m_188503_(candidates.size()));
    }

    private static void applyHunterSeverFrightened(ServerPlayer player) {
        // Radius 10 blocks for 140 ticks, which is 7 seconds at 20 ticks per second.
        applyFrightenedAroundPlayer(player, 10.0, 140);
    }

    /**
     * Does nothing if the target already has FRIGHTENED, so it never refreshes or replaces an
     * existing fright.
     */
    public static void applyDisfiguredFrightened(LivingEntity source, Mob target) {
        if (MobAggroCompat.isImmune(target)) {
            return;
        }

        if (!target.m_21023_(LanvaLiaMod.FRIGHTENED.get())) {
            // The source and fear data are only written when the call reports the effect was
            // added.
            if (target.m_7292_(new MobEffectInstance(LanvaLiaMod.FRIGHTENED.get(), 100))) {
                // The source UUID is stored as two longs. Both halves must always be written
                // together, and these keys are shared with the Rend and area fright paths, so the
                // latest application sets the source.
                target.getPersistentData().m_128356_("LanvaLiaHunterFrightenedSourceLeast", source.m_20148_().getLeastSignificantBits());
                target.getPersistentData().m_128356_("LanvaLiaHunterFrightenedSourceMost", source.m_20148_().getMostSignificantBits());
                // The deadline is current game time plus 100, matching the effect's 100-tick
                // duration.
                target.getPersistentData().m_128356_("LanvaLiaDisfiguredFrightenedUntil", target.m_9236_().m_46467_() + 100L);
                target.getPersistentData().m_128347_("LanvaLiaDisfiguredFearX", source.m_20185_());
                target.getPersistentData().m_128347_("LanvaLiaDisfiguredFearZ", source.m_20189_());
                target.m_6710_(null);
                target.m_21573_().m_26573_();
            }
        }
    }

    public static void applyRendFrightened(ServerPlayer player, LivingEntity target) {
        if (MobAggroCompat.isImmune(target)) {
            return;
        }
        target.m_7292_(new MobEffectInstance(LanvaLiaMod.FRIGHTENED.get(), 60, 0, false, true, true));
        MobEffectInstance applied = target.m_21124_(LanvaLiaMod.FRIGHTENED.get());
        // Proceeds only if the effect now present is exactly the one just added (amplifier 0, 60
        // ticks). A different existing FRIGHTENED instance is left without Rend tracking.
        if (applied == null || applied.m_19564_() != 0 || applied.m_19557_() != 60) {
            return;
        }

        // The deadline is current game time plus 60, matching the 60-tick duration applied above.
        target.getPersistentData().m_128356_("LanvaLiaRendFrightenedUntil", target.m_9236_().m_46467_() + 60L);
        if (target instanceof Mob mob) {
            mob.getPersistentData().m_128356_("LanvaLiaHunterFrightenedSourceLeast", player.m_20148_().getLeastSignificantBits());
            mob.getPersistentData().m_128356_("LanvaLiaHunterFrightenedSourceMost", player.m_20148_().getMostSignificantBits());
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
    }

    public static void clearRendFrightened(LivingEntity target) {
        // The source is cleared and navigation stopped only when the call reports true. Otherwise
        // nothing else is touched.
        if (!target.m_21195_(LanvaLiaMod.FRIGHTENED.get())) {
            return;
        }
        if (target instanceof Mob mob) {
            clearFrightenedSource(mob);
            if (!MobAggroCompat.isImmune(mob)) {
                mob.m_21573_().m_26573_();
            }
        }
    }

    private static void applyFrightenedAroundPlayer(ServerPlayer player, double radius, int duration) {
        double radiusSq = radius * radius;
        // The cube query is narrowed by squared distance to a true sphere. Frightened-immune and
        // non-hostile mobs are excluded before any effect is applied.
        List<Mob> nearbyMobs = player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(radius), entity ->
                entity.m_6084_() && isHostileMob(entity) && entity.m_20280_(player) <= radiusSq && !isFrightenedImmuneMob(entity)
        );
        // Each mob's stored source is overwritten with this player, even if an earlier fright came
        // from someone else.
        for (Mob mob : nearbyMobs) {
            mob.m_7292_(new MobEffectInstance(LanvaLiaMod.FRIGHTENED.get(), duration, 0, false, true, true));
            UUID playerUuid = player.m_20148_();
            mob.getPersistentData().m_128356_("LanvaLiaHunterFrightenedSourceLeast", playerUuid.getLeastSignificantBits());
            mob.getPersistentData().m_128356_("LanvaLiaHunterFrightenedSourceMost", playerUuid.getMostSignificantBits());
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * If the owner is offline or dead, nothing is rendered, nothing is damaged and no fire surface
     * is left.
     */
    private static void detonateMageFireball(ServerLevel level, UUID ownerId, Vec3 center, int skillIndex, int refundEnergy) {
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
        if (owner == null || !owner.m_6084_()) {
            return;
        }
        renderMageFireballOrb(level, center);
        renderMageFireballSurface(level, center);
        float abilityScale = (float) PlayerClassState.getAbilityPowerMultiplier(owner);
        owner.m_20182_().m_82549_(getHorizontalLook(owner).m_82490_(3.0));
        isMageBattlemageHellsPullActive(owner);
        // A 10x10x10 box around center, filtered to a sphere of radius 5 (25 squared).
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center.f_82479_ - 5.0, center.f_82480_ - 5.0, center.f_82481_ - 5.0, center.f_82479_ + 5.0, center.f_82480_ + 5.0, center.f_82481_ + 5.0), entity ->
                entity.m_6084_() && entity.m_20238_(center) <= 25.0
        )) {
            // Bonus is 15% of the target's m_21233_ value, capped at 15. For example, 40 gives 6,
            // so 18 before scaling; 100 or more gives the cap, so 27.
            float bonusDamage = Math.min(15.0F, target.m_21233_() * 0.15F);
            float damage = (12.0F + bonusDamage) * abilityScale;
            hurtWithMageSkill(owner, target, damage, skillIndex, refundEnergy);
            target.m_20254_(5);
            target.m_147240_(2.3, center.f_82479_ - target.m_20185_(), center.f_82481_ - target.m_20189_());
        }
        // Checked again after the damage loop; the fire surface is only registered while the owner
        // is still alive.
        if (owner.m_6084_()) {
            ACTIVE_MAGE_FIRE_SURFACES.add(new MageFireSurface(level, ownerId, center));
        }
    }

    private static void spawnWarlockCurseParticles(ServerLevel level, LivingEntity target) {
        level.m_8767_(WARLOCK_CURSE_PARTICLE, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 24, target.m_20205_() * 0.55, target.m_20206_() * 0.45, target.m_20205_() * 0.55, 0.04D);
    }

    private static LivingEntity findLivingEntity(ServerLevel level, UUID entityId) {
        if (level.m_8791_(entityId) instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    private static final class WarlockDecayAttack {
        private final long gameTime;
        private final UUID directEntityId;
        /**
         * Insertion order is kept and duplicate target IDs are dropped.
         */
        private final Set<UUID> targetIds = new LinkedHashSet<>();

        private WarlockDecayAttack(long gameTime, UUID directEntityId) {
            this.gameTime = gameTime;
            this.directEntityId = directEntityId;
        }
    }

    private static void spawnMageVoidParticles(ServerLevel level, ServerPlayer player) {
        level.m_8767_(MAGE_VOID_PARTICLE, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.55, player.m_20189_(), 8, player.m_20205_() * 0.4, player.m_20206_() * 0.45, player.m_20205_() * 0.4, 0.01D);
    }

    private static void renderSappingRootTrail(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double distance = delta.m_82553_();
        // A near-zero span cannot be normalised into a usable step, so a single particle pair is
        // drawn at the start instead.
        if (distance < 0.0001D) {
            level.m_8767_(DRUID_SAPPING_ROOT_GREEN_PARTICLE, from.f_82479_, from.f_82480_, from.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            level.m_8767_(DRUID_SAPPING_ROOT_PINK_PARTICLE, from.f_82479_, from.f_82480_, from.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            return;
        }
        Vec3 step = delta.m_82541_().m_82490_(0.25D);
        // Points are spaced 0.25 apart and the loop is inclusive, giving segments + 1 points. A
        // span of 1.0 gives 5 points ending exactly at the end; 1.1 gives 6, with the last one
        // 0.15 past the end.
        int segments = Math.max(1, (int) Math.ceil(distance / 0.25D));
        Vec3 point = from;
        for (int i = 0; i <= segments; i++) {
            level.m_8767_(DRUID_SAPPING_ROOT_GREEN_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            level.m_8767_(DRUID_SAPPING_ROOT_PINK_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            point = point.m_82549_(step);
        }
    }

    private static void renderSappingRootCluster(ServerLevel level, Vec3 center) {
        for (int i = 0; i < 16; i++) {
            double angle = (Math.PI * 2.0 * i) / 16.0;
            // Radii cycle through 0.55, 0.67 and 0.79, and heights alternate between 0.08 and
            // 0.18, so the ring looks uneven.
            double radius = 0.55 + i % 3 * 0.12;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double y = center.f_82480_ + 0.08 + i % 2 * 0.10;
            level.m_8767_(DRUID_SAPPING_ROOT_GREEN_PARTICLE, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            level.m_8767_(DRUID_SAPPING_ROOT_PINK_PARTICLE, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    private static void renderThornyBloomParticles(ServerLevel level, Vec3 center, double radius) {
        double y = center.f_82480_;
        // At least 18 points; larger circles get about 14 per block of radius, so radius 2 gives
        // 28.
        int points = Math.max(18, (int) Math.ceil(radius * 14.0));
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(DRUID_THORNY_BLOOM_PARTICLE, x, y, z, 1, 0.03D, 0.02D, 0.03D, 0.0D);
        }
    }

    private static void renderNoxiousFumesCloud(ServerLevel level, Vec3 center, int age) {
        for (int layer = 0; layer < 4; layer++) {
            double y = center.f_82480_ + 0.20 + layer * 0.75;
            // Layers sit at +0.20, +0.95, +1.70 and +2.45, with radii 2.5, 2.28, 2.06 and 1.84
            // (35, 32, 29 and 26 points).
            double layerRadius = 2.5 - layer * 0.22;
            int points = Math.max(12, (int) Math.ceil(layerRadius * 14.0));
            for (int i = 0; i < points; i++) {
                double angle = (Math.PI * 2.0 * i / points) + age * 0.08 + layer * 0.35;
                double swirlOffset = (i + age + layer) % 3 * 0.08;
                // The swirl wobble is floored at 0.45 so points never collapse onto the centre.
                double radius = Math.max(0.45, layerRadius - swirlOffset);
                double x = center.f_82479_ + Math.cos(angle) * radius;
                double z = center.f_82481_ + Math.sin(angle) * radius;
                level.m_8767_(DRUID_NOXIOUS_FUMES_PARTICLE, x, y, z, 1, 0.05D, 0.05D, 0.05D, 0.0D);
            }
        }
        level.m_8767_(DRUID_NOXIOUS_FUMES_PARTICLE, center.f_82479_, center.f_82480_ + 1.25, center.f_82481_, 6, 0.9D, 1.1D, 0.9D, 0.0D);
    }

    private static void renderDruidDownpour(ServerLevel level, Vec3 center, int age) {
        Vec3 cloudCenter = center.m_82520_(0.0, 2.6, 0.0);
        for (int ring = 0; ring < 3; ring++) {
            // Rings have radius 0.80, 1.25 and 1.70 with 10, 14 and 18 points, 2.6 above center.
            double radius = 0.80 + ring * 0.45;
            int points = 10 + ring * 4;
            for (int i = 0; i < points; i++) {
                double angle = (Math.PI * 2.0 * i / points) + age * 0.04 + ring * 0.25;
                double x = cloudCenter.f_82479_ + Math.cos(angle) * radius;
                double z = cloudCenter.f_82481_ + Math.sin(angle) * radius;
                double y = cloudCenter.f_82480_ + (i + ring) % 3 * 0.08;
                level.m_8767_(DRUID_DOWNPOUR_CLOUD_PARTICLE, x, y, z, 1, 0.04D, 0.03D, 0.04D, 0.0D);
            }
        }
        level.m_8767_(DRUID_DOWNPOUR_CLOUD_PARTICLE, cloudCenter.f_82479_, cloudCenter.f_82480_, cloudCenter.f_82481_, 6, 0.60D, 0.18D, 0.60D, 0.0D);
        for (int rain = 0; rain < 18; rain++) {
            // Rain starts 3.5 to 4.0 above center, spread over a 4x4 square.
            double x = center.f_82479_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0);
            double z = center.f_82481_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0);
            double y = center.f_82480_ + 4.0 - Mth.m_216263_(level.f_46441_, 0.0, 0.5);
            level.m_8767_(ParticleTypes.f_123761_, x, y, z, 1, 0.02D, 0.12D, 0.02D, 0.0D);
        }
    }

    private static void renderFlashFloodDownpour(ServerLevel level, Vec3 center, int age) {
        renderDruidDownpour(level, center, age);

        Vec3 cloudCenter = center.m_82520_(0.0, 2.6, 0.0);
        for (int rain = 0; rain < 24; rain++) {
            double x = center.f_82479_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0);
            double z = center.f_82481_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0);
            double y = center.f_82480_ + 4.0 - Mth.m_216263_(level.f_46441_, 0.0, 0.5);
            level.m_8767_(ParticleTypes.f_123761_, x, y, z, 1, 0.02D, 0.20D, 0.02D, 0.0D);
        }

        // A streak every 12 ticks starting at age 12; age 0 never strikes.
        if (age > 0 && age % 12 == 0) {
            Vec3 strike = new Vec3(
                    center.f_82479_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0),
                    center.f_82480_,
                    center.f_82481_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0)
            );
            renderFlashFloodLightningStreak(level, cloudCenter, strike);
        }
    }

    private static void renderFlashFloodLightningStreak(ServerLevel level, Vec3 cloudCenter, Vec3 strikePoint) {
        Vec3 start = cloudCenter.m_82520_(0.0, -0.20, 0.0);
        Vec3 delta = strikePoint.m_82546_(start);
        double distance = delta.m_82553_();
        if (distance < 0.0001D) {
            return;
        }
        Vec3 step = delta.m_82541_().m_82490_(0.30D);
        int points = Math.max(1, (int) Math.ceil(distance / 0.30D));
        for (int i = 0; i <= points; i++) {
            // Each point is measured from start rather than accumulated, so the end of the streak
            // does not drift.
            Vec3 point = start.m_82549_(step.m_82490_(i));
            level.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    private static void spawnVisualLightning(ServerLevel level, Vec3 position) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt == null) {
            return;
        }
        bolt.m_20874_(true);
        bolt.m_6027_(position.f_82479_, position.f_82480_, position.f_82481_);
        level.m_7967_(bolt);
    }

    private static void renderRootsOfFuryRing(ServerLevel level, Vec3 center) {
        double radius = 8.0;
        int points = 48;
        double y = center.f_82480_ + 0.10;
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2.0 * i) / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(DRUID_SAPPING_ROOT_GREEN_PARTICLE, x, y, z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    private static void renderRootsOfFuryBrushSpiral(ServerLevel level, BlockPos basePos, int age) {
        double centerX = basePos.m_123341_() + 0.5;
        double centerZ = basePos.m_123343_() + 0.5;
        double baseY = basePos.m_123342_() + 0.05;
        double rotation = age * 0.16;
        int points = 10;
        // The loop is inclusive, giving 11 points that rise 2 blocks over 1.25 turns, with the
        // radius widening from 0.08 to 0.28.
        for (int i = 0; i <= points; i++) {
            double t = (double) i / (double) points;
            double angle = rotation + t * Math.PI * 2.5;
            double radius = 0.08 + t * 0.20;
            double x = centerX + Math.cos(angle) * radius;
            double y = baseY + t * 2.0;
            double z = centerZ + Math.sin(angle) * radius;
            level.m_8767_(DRUID_SAPPING_ROOT_GREEN_PARTICLE, x, y, z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
    }

    private static final class SappingRootProjectile {
        private final ServerLevel level;
        private final UUID ownerId;
        private final float damagePerPulse;
        private final DruidSappingRootAugmentMode augmentMode;
        private Vec3 position;
        private Vec3 velocity;
        private int age;

        private SappingRootProjectile(ServerLevel level, UUID ownerId, Vec3 position, Vec3 velocity,
                                      float damagePerPulse, DruidSappingRootAugmentMode augmentMode) {
            this.level = level;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.damagePerPulse = damagePerPulse;
            this.augmentMode = augmentMode;
        }

        // Returns false once the projectile has landed, expired or lost its owner.
        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            // An offline or dead owner ends the projectile without leaving a zone.
            if (owner == null || !owner.m_6084_()) {
                return false;
            }
            Vec3 start = position;
            velocity = velocity.m_82520_(0.0, -0.14D, 0.0);
            Vec3 end = start.m_82549_(velocity);
            renderSappingRootTrail(level, start, end);
            BlockHitResult blockHit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                Direction face = blockHit.m_82434_();
                // The impact point is moved 0.05 along the hit face's direction components so the
                // zone sits just off the surface.
                Vec3 impactPoint = blockHit.m_82450_().m_82520_(face.m_122429_() * 0.05D, face.m_122430_() * 0.05D, face.m_122431_() * 0.05D);
                ACTIVE_SAPPING_ROOT_ZONES.add(new SappingRootZone(level, ownerId, impactPoint, damagePerPulse, augmentMode));
                return false;
            }

            position = end;
            age++;
            // After 30 ticks in flight, a zone is left wherever the projectile is, even in
            // mid-air.
            if (age >= 30) {
                ACTIVE_SAPPING_ROOT_ZONES.add(new SappingRootZone(level, ownerId, position, damagePerPulse, augmentMode));
                return false;
            }
            return true;
        }
    }

    private static final DustParticleOptions DRUID_SAPPING_ROOT_GREEN_PARTICLE = new DustParticleOptions(new Vector3f(0.22F, 0.68F, 0.28F), 1.0F);
    private static final DustParticleOptions DRUID_SAPPING_ROOT_PINK_PARTICLE = new DustParticleOptions(new Vector3f(0.91F, 0.44F, 0.70F), 1.0F);
    private static final DustParticleOptions DRUID_THORNY_BLOOM_PARTICLE = new DustParticleOptions(new Vector3f(0.24F, 0.78F, 0.24F), 1.0F);
    private static final DustParticleOptions DRUID_NOXIOUS_FUMES_PARTICLE = new DustParticleOptions(new Vector3f(0.38F, 0.88F, 0.34F), 1.0F);

    public enum HiddenObscurity {
        CLEARLY_LIT("hud.lanvalia.hidden.clearly_lit"),
        LIGHTLY_OBSCURED("hud.lanvalia.hidden.lightly_obscured"),
        HEAVILY_OBSCURED("hud.lanvalia.hidden.heavily_obscured");

        private final String translationKey;

        HiddenObscurity(String translationKey) {
            this.translationKey = translationKey;
        }

        /**
         * Returns a translatable component for the key, which must exist in the language files.
         */
        public Component displayName() {
            return Component.m_237115_(translationKey);
        }
    }

    private static ServerLevel level(ServerPlayer player) {
        return player.m_284548_();
    }

}
