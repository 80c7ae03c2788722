package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ClassAbilitySystem {
    /**
     * Dust colours are RGB in 0 to 1, followed by particle scale.
     */
    private static final DustParticleOptions MAGE_ARCANE_SPARK_PARTICLE = new DustParticleOptions(new Vector3f(0.7F, 0.25F, 0.85F), 1.0F);
    private static final DustParticleOptions MAGE_PROJECTION_PARTICLE = new DustParticleOptions(new Vector3f(0.82F, 0.36F, 0.98F), 1.1F);
    private static final DustParticleOptions MAGE_MAGIC_MISSILE_PARTICLE = new DustParticleOptions(new Vector3f(0.76F, 0.28F, 0.96F), 1.0F);
    private static final DustParticleOptions MAGE_ARCANE_SLASH_PARTICLE = new DustParticleOptions(new Vector3f(0.78F, 0.20F, 0.98F), 1.0F);
    private static final DustParticleOptions MAGE_FIREBALL_PARTICLE = new DustParticleOptions(new Vector3f(0.95F, 0.48F, 0.10F), 1.2F);
    private static final DustParticleOptions MAGE_MAGMA_FLARE_PARTICLE = new DustParticleOptions(new Vector3f(0.98F, 0.40F, 0.08F), 1.1F);
    private static final DustParticleOptions MAGE_MAGMA_FLARE_CORE_PARTICLE = new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.20F), 0.9F);
    private static final DustParticleOptions PALADIN_SPECTRAL_SHIELD_PARTICLE = new DustParticleOptions(new Vector3f(0.94F, 0.90F, 0.58F), 1.0F);
    private static final DustParticleOptions PALADIN_DIVINE_WRATH_PARTICLE = new DustParticleOptions(new Vector3f(0.96F, 0.06F, 0.04F), 1.1F);
    /**
     * These zone lists are static, so they hold zones from every level at once. Lookups that need
     * a level must compare it themselves.
     */
    private static final List<FiendishHungerZone> ACTIVE_FIENDISH_HUNGER_ZONES = new ArrayList<>();
    private static final List<DarkRitualZone> ACTIVE_DARK_RITUAL_ZONES = new ArrayList<>();

    private enum DruidDownpourAugmentMode {
        NONE,
        SUNSHOWER,
        MOONSHOWER,
        FLASH_FLOOD
    }

    private static final List<DruidDownpourZone> ACTIVE_DRUID_DOWNPOURS = new ArrayList<>();
    /**
     * While true, the warlock heal and damage-bonus hooks below return without doing anything.
     */
    private static boolean propagatingDoomedDamage;

    /**
     * Returns null unless both UUID key halves pass the check. The UUID is built as (Most, Least),
     * which is the order the UUID constructor expects. The lookup tries a player in the mob's
     * level first, then any entity in a ServerLevel, then the server player list. It returns null
     * if all three miss.
     */
    private static LivingEntity getFrightenedSource(Mob mob) {
        if (!mob.getPersistentData().m_128441_("LanvaLiaHunterFrightenedSourceLeast") || !mob.getPersistentData().m_128441_("LanvaLiaHunterFrightenedSourceMost")) {
            return null;
        } else {
            UUID ownerId = new UUID(
                mob.getPersistentData().m_128454_("LanvaLiaHunterFrightenedSourceMost"), mob.getPersistentData().m_128454_("LanvaLiaHunterFrightenedSourceLeast")
            );
            if (mob.m_9236_().m_46003_(ownerId) instanceof ServerPlayer player) {
                return player;
            } else if (mob.m_9236_() instanceof ServerLevel level && level.m_8791_(ownerId) instanceof LivingEntity living) {
                return living;
            } else {
                return mob.m_9236_().m_7654_() == null ? null : mob.m_9236_().m_7654_().m_6846_().m_11259_(ownerId);
            }
        }
    }

    /**
     * Both source halves are removed together. getFrightenedSource needs both, so a lone half
     * would only ever read as no source.
     */
    private static void clearFrightenedSource(Mob mob) {
        mob.getPersistentData().m_128473_("LanvaLiaDisfiguredFrightenedUntil");
        mob.getPersistentData().m_128473_("LanvaLiaDisfiguredFearX");
        mob.getPersistentData().m_128473_("LanvaLiaDisfiguredFearZ");
        mob.getPersistentData().m_128473_("LanvaLiaRendFrightenedUntil");
        mob.getPersistentData().m_128473_("LanvaLiaHunterFrightenedSourceLeast");
        mob.getPersistentData().m_128473_("LanvaLiaHunterFrightenedSourceMost");
    }

    /**
     * Immune mobs are left alone. Otherwise the target is cleared only when it is this exact
     * player instance, so a mob chasing someone else keeps its target.
     */
    private static void clearHiddenAggro(Mob mob, ServerPlayer hiddenPlayer) {
        if (MobAggroCompat.isImmune(mob)) {
            return;
        }
        if (mob.m_5448_() == hiddenPlayer) {
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * Returns the first matching flash-flood zone in list order, or null.
     */
    private static DruidDownpourZone getFlashFloodZoneContaining(Mob mob) {
        for (DruidDownpourZone zone : ACTIVE_DRUID_DOWNPOURS) {
            if (zone.augmentMode == DruidDownpourAugmentMode.FLASH_FLOOD && zone.contains(mob)) {
                return zone;
            }
        }
        return null;
    }

    // Plays the hurt animation without dealing damage.
    private static void triggerFakeDamageTick(ServerLevel level, LivingEntity target) {
        level.m_7605_(target, (byte)2);
        target.f_19864_ = true;
    }

    /**
     * The dimension key is compared before the bounds. Without it, a zone in another level with
     * overlapping coordinates would match. Client-side entities always get null.
     */
    private static FiendishHungerZone getFiendishHungerZoneContaining(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return null;
        } else {
            for (FiendishHungerZone zone : ACTIVE_FIENDISH_HUNGER_ZONES) {
                if (zone.level.m_46472_().equals(level.m_46472_()) && zone.contains(entity)) {
                    return zone;
                }
            }

            return null;
        }
    }

    /**
     * Heals only if Blade's Feast is active and the player owns at least one Fiendish Hunger zone
     * anywhere. That zone does not have to contain the target.
     */
    public static void tryHealWarlockBladesFeast(ServerPlayer player, LivingEntity target, float damageAmount) {
        if (!propagatingDoomedDamage
            && !(damageAmount <= 0.0F)
            && isWarlockHexbladeBladesFeastActive(player)
            && !(ACTIVE_FIENDISH_HUNGER_ZONES.stream().noneMatch(zone -> zone.ownerId.equals(player.m_20148_())))) {
            // Capped at the target's current health, so overkill damage does not heal. For
            // example, a 10 damage hit on a 4-health target heals 1 at 0.25, or 2 with Dark
            // Servant.
            float dealtDamage = Math.min(damageAmount, target.m_21223_());
            float healMultiplier = 0.25F;
            if (isWarlockDarkServantActive(player)) healMultiplier *= 2.0F;
            player.m_5634_(dealtDamage * healMultiplier);
        } else {
            return;
        }
    }

    public static float applyWarlockLeechingCutsDamage(ServerPlayer player, float incomingDamage) {
        if (!propagatingDoomedDamage && !(incomingDamage <= 0.0F)) {
            if (player.m_21023_((MobEffect)LanvaLiaMod.LEECHING_CUTS.get())) {
                // Every full 2 points of missing health adds one step. For example, with 20 max
                // and 13 current health, 7 is missing, giving 3 steps. That makes 1.3x damage, or
                // 1.6x with Dark Servant. Non-positive damage is returned unchanged.
                int missingHealthPairs = (int)Math.floor(Math.max(0.0F, player.m_21233_() - player.m_21223_()) / 2.0F);
                float damagePerPair = isWarlockDarkServantActive(player) ? 0.2F : 0.1F;
                return incomingDamage * (1.0F + missingHealthPairs * damagePerPair);
            } else {
                return incomingDamage;
            }
        } else {
            return incomingDamage;
        }
    }

    public static void tryHealWarlockLeechingCuts(ServerPlayer player, LivingEntity target, float damageAmount) {
        if (!propagatingDoomedDamage && !(damageAmount <= 0.0F) && player.m_21023_((MobEffect)LanvaLiaMod.LEECHING_CUTS.get())) {
            // Capped at the target's remaining health, the same way as Blade's Feast.
            float dealtDamage = Math.min(damageAmount, target.m_21223_());
            player.m_5634_(dealtDamage * 0.33F);
        } else {
            return;
        }
    }

    private static boolean hasActiveDarkRitual(ServerPlayer player) {
        for (DarkRitualZone zone : ACTIVE_DARK_RITUAL_ZONES) {
            if (zone.ownerId.equals(player.m_20148_())) {
                return true;
            }
        }

        return false;
    }

    private static int getWarlockDecayAmplifier(ServerPlayer player) {
        return isWarlockDarkServantActive(player) ? 3 : 1;
    }

    private static int getWarlockMindwarpDurationTicks(ServerPlayer player) {
        return isWarlockDarkServantActive(player) ? 320 : 160;
    }

    private static int getWarlockCurseTargetCount(boolean empowered) {
        return empowered ? 4 : 2;
    }

    private static double getWarlockCurseRange(boolean empowered) {
        return empowered ? 10.0 : 5.0;
    }

    private static float getWarlockCurseSpreadDamageMultiplier(LivingEntity target) {
        MobEffectInstance doomed = target.m_21124_((MobEffect)LanvaLiaMod.DOOMED.get());
        // Full damage only at amplifier 1 or higher. Amplifier 0, or no Doomed effect at all,
        // halves it.
        return doomed != null && doomed.m_19564_() > 0 ? 1.0F : 0.5F;
    }

    private static double getWarlockFiendishHungerRadius(boolean empowered) {
        return empowered ? 12.0 : 6.0;
    }

    private static float getWarlockFiendishHungerDamage(boolean empowered) {
        return empowered ? 2.0F : 1.0F;
    }

    /**
     * This is a horizontal test only, so Y is ignored. The circle centre is projected onto the
     * segment, with t clamped to [0,1] so the closest point stays between start and end. For
     * example, a segment (0,0)-(10,0) with centre (5,3) and radius 4 gives t=0.5 and a closest
     * distance of 3, which hits.
     */
    private static boolean lineIntersectsFiendishHungerCircle(Vec3 start, Vec3 end, Vec3 center, double radius) {
        double startX = start.f_82479_ - center.f_82479_;
        double startZ = start.f_82481_ - center.f_82481_;
        double deltaX = end.f_82479_ - start.f_82479_;
        double deltaZ = end.f_82481_ - start.f_82481_;
        double lengthSqr = deltaX * deltaX + deltaZ * deltaZ;
        // A near-zero-length segment would divide by almost nothing, so it is treated as a point.
        if (lengthSqr < 1.0E-4) {
            return startX * startX + startZ * startZ <= radius * radius;
        } else {
            double t = Mth.m_14008_(((center.f_82479_ - start.f_82479_) * deltaX + (center.f_82481_ - start.f_82481_) * deltaZ) / lengthSqr, 0.0, 1.0);
            double closestX = start.f_82479_ + deltaX * t - center.f_82479_;
            double closestZ = start.f_82481_ + deltaZ * t - center.f_82481_;
            return closestX * closestX + closestZ * closestZ < radius * radius;
        }
    }

    /**
     * Returns a unit XZ vector. When looking straight up or down, the look vector has no
     * horizontal part, so yaw is used instead. Yaw 0 gives (0,0,1).
     */
    private static Vec3 getHorizontalLook(Entity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontalLook.m_82556_() < 1.0E-4) {
            return new Vec3(
                    -Mth.m_14031_(entity.m_146908_() * (float) (Math.PI / 180.0)),
                    0.0,
                    Mth.m_14089_(entity.m_146908_() * (float) (Math.PI / 180.0))
            ).m_82541_();
        } else {
            return horizontalLook.m_82541_();
        }
    }

    private static Vec3 getHorizontalLook(ServerPlayer player) {
        return getHorizontalLook((Entity)player);
    }

    private static double horizontalDistanceSqr(Vec3 first, Vec3 second) {
        double deltaX = first.f_82479_ - second.f_82479_;
        double deltaZ = first.f_82481_ - second.f_82481_;
        return deltaX * deltaX + deltaZ * deltaZ;
    }

    /**
     * Only the main-hand item's own attack-damage modifiers are read, not the player's attribute.
     * MULTIPLY_BASE scales the additions seen so far, so list order matters. For example, +6, then
     * base x0.5, then total x0.2 gives (6 + 3) * 1.2 = 10.8. With no modifiers the result is 0,
     * and a negative total is clamped to 0.
     */
    static double getHeldWeaponDamage(ServerPlayer player) {
        double baseDamage = 0.0;
        double multipliedBase = 0.0;
        double multipliedTotal = 1.0;

        for (AttributeModifier modifier : player.m_21205_()
            .m_41638_(EquipmentSlot.MAINHAND)
            .get(Attributes.f_22281_)) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                baseDamage += modifier.m_22218_();
                continue;
            }

            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) {
                multipliedBase += baseDamage * modifier.m_22218_();
                continue;
            }

            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                multipliedTotal *= 1.0 + modifier.m_22218_();
            }
        }

        return Math.max(0.0, (baseDamage + multipliedBase) * multipliedTotal);
    }

    private static void spawnArcaneSparkParticles(ServerLevel level, LivingEntity target) {
        level.m_8767_(
            MAGE_ARCANE_SPARK_PARTICLE,
            target.m_20185_(),
            target.m_20186_() + target.m_20206_() * 0.5,
            target.m_20189_(),
            18,
            target.m_20205_() * 0.45,
            target.m_20206_() * 0.35,
            target.m_20205_() * 0.45,
            0.02
        );
    }

    private static void spawnMageArcaneSlashParticles(ServerLevel level, ServerPlayer player) {
        Vec3 origin = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.6, 0.0);
        Vec3 forward = getHorizontalLook(player);
        // Perpendicular to forward in the horizontal plane.
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();

        for (int i = 0; i <= 10; i++) {
            double progress = i / 10.0;
            double forwardOffset = 0.4 + progress * 2.0;
            // Width peaks at 1 block at mid-arc and is 0 at both ends, giving a lens 0.4 to 2.4
            // blocks ahead.
            double curve = (1.0 - Math.abs(progress * 2.0 - 1.0)) * 1.0;
            Vec3 center = origin.m_82549_(forward.m_82490_(forwardOffset));
            Vec3 left = center.m_82549_(lateral.m_82490_(-curve));
            Vec3 right = center.m_82549_(lateral.m_82490_(curve));
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, left.f_82479_, left.f_82480_, left.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, right.f_82479_, right.f_82480_, right.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
        }

        for (int i = 0; i <= 8; i++) {
            double progress = i / 8.0;
            Vec3 point = origin.m_82549_(forward.m_82490_(0.3 + progress * 2.0));
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, point.f_82479_, point.f_82480_ + progress * 0.18, point.f_82481_, 1, 0.02, 0.03, 0.02, 0.0);
        }
    }

    private static void renderMageInfusionSlashSegment(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        if (length < 1.0E-4) {
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, start.f_82479_, start.f_82480_, start.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            return;
        }

        Vec3 forward = delta.m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
        // At least one step, about 0.35 blocks apart. A length of 1.0 gives 3 steps and 4 samples.
        int steps = Math.max(1, (int)Math.ceil(length / 0.35));
        for (int i = 0; i <= steps; i++) {
            double progress = (double)i / (double)steps;
            Vec3 center = start.m_82549_(delta.m_82490_(progress));
            Vec3 left = center.m_82549_(lateral.m_82490_(-0.9));
            Vec3 right = center.m_82549_(lateral.m_82490_(0.9));
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, left.f_82479_, left.f_82480_, left.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, right.f_82479_, right.f_82480_, right.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, center.f_82479_, center.f_82480_ + 0.08, center.f_82481_, 1, 0.02, 0.03, 0.02, 0.0);
        }
    }

    /**
     * The prefilter keeps living entities within 2 blocks (distance squared 4). The box is
     * inflated by the same 2. Kept targets must also be 0 to 2 blocks ahead of the eyes along the
     * look vector, and within 1 to the side. The result is sorted nearest first.
     */
    private static List<LivingEntity> findMageArcaneSlashTargets(ServerPlayer player) {
        Vec3 origin = player.m_146892_();
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        double rangeSqr = 4.0;
        AABB bounds = player.m_20191_().m_82400_(2.0);
        List<LivingEntity> targets = new ArrayList<>();

        for (LivingEntity entity : player.m_9236_().m_6443_(
            LivingEntity.class,
            bounds,
            target -> target.m_6084_() && target != player && target.m_20280_(player) <= rangeSqr
        )) {
            Vec3 targetCenter = entity.m_20191_().m_82399_();
            Vec3 relative = targetCenter.m_82546_(origin);
            double forwardDistance = relative.m_82526_(forward);
            if (forwardDistance < 0.0 || forwardDistance > 2.0) {
                continue;
            }

            double lateralDistance = Math.abs(relative.m_82526_(lateral));
            if (lateralDistance > 1.0) {
                continue;
            }

            targets.add(entity);
        }

        targets.sort((left, right) -> Double.compare(left.m_20280_(player), right.m_20280_(player)));
        return targets;
    }

    private static void spawnPaladinDivineSmiteParticles(ServerLevel level, Vec3 center, boolean divineWrathActive, double radius) {
        DustParticleOptions particle = divineWrathActive ? PALADIN_DIVINE_WRATH_PARTICLE : PALADIN_SPECTRAL_SHIELD_PARTICLE;

        for (int i = 0; i < 18; i++) {
            // 18 particles 0.22 apart make a column about 3.7 blocks tall.
            double y = center.f_82480_ + i * 0.22;
            level.m_8767_(particle, center.f_82479_, y, center.f_82481_, 1, 0.03, 0.02, 0.03, 0.0);
        }

        // The ring density scales with radius: radius 4 gives 32 points, about 8 per block of
        // radius.
        int points = Mth.m_14165_(32.0 * radius / 4.0);
        double ringY = center.f_82480_ + 0.05;
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2) * i / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(particle, x, ringY, z, 1, 0.03, 0.01, 0.03, 0.0);
        }
    }

    private static void spawnPaladinRighteousCounterattackParticles(ServerLevel level, ServerPlayer player, boolean enragedCleaveActive, double lateralRange) {
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
        Vec3 center = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.55, 0.0).m_82549_(forward.m_82490_(2.0));
        // The spread scales linearly with lateralRange. At 1.0 the arcs span ±1.25 and ±1.35
        // blocks.
        double widthScale = lateralRange / 1.0;
        DustParticleOptions particle = enragedCleaveActive ? PALADIN_DIVINE_WRATH_PARTICLE : PALADIN_SPECTRAL_SHIELD_PARTICLE;

        for (int i = -5; i <= 5; i++) {
            double widthFactor = i / 5.0;
            Vec3 point = center.m_82549_(lateral.m_82490_(widthFactor * 1.25 * widthScale));
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }

        for (int i = -5; i <= 5; i++) {
            double widthFactor = i / 5.0;
            // The second arc bows back toward the player by 0.38 at its middle and rises 0.18
            // there. Both fall to 0 at the tips.
            double inwardCurve = 0.38 * (1.0 - widthFactor * widthFactor);
            double heightOffset = 0.18 * (1.0 - Math.abs(widthFactor));
            Vec3 point = center.m_82549_(lateral.m_82490_(widthFactor * 1.35 * widthScale))
                .m_82546_(forward.m_82490_(inwardCurve))
                .m_82520_(0.0, heightOffset, 0.0);
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private static void renderMageFireballTrail(ServerLevel level, Vec3 start, Vec3 end) {
        renderScaledFireTrail(level, start, end, MAGE_FIREBALL_PARTICLE, 0.35, 0.05);
    }

    private static void renderMageMagmaFlareBeam(ServerLevel level, Vec3 start, Vec3 end) {
        renderScaledFireTrail(level, start, end, MAGE_MAGMA_FLARE_PARTICLE, 0.18, 0.03);
        renderScaledFireOrb(level, end, MAGE_MAGMA_FLARE_PARTICLE, MAGE_MAGMA_FLARE_CORE_PARTICLE, 0.6);
    }

    private static void renderScaledFireTrail(ServerLevel level, Vec3 start, Vec3 end, DustParticleOptions particle, double stepSize, double spread) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        // A zero-length trail has no direction to normalise, so only one particle is drawn at
        // start.
        if (length < 1.0E-4) {
            level.m_8767_(particle, start.f_82479_, start.f_82480_, start.f_82481_, 1, spread, spread, spread, 0.0);
            return;
        }

        Vec3 step = delta.m_82541_().m_82490_(stepSize);
        // This draws samples + 1 points from start, at a fixed stepSize apart. A length of 1.0
        // with step 0.35 gives points at 0, 0.35, 0.7 and 1.05.
        int samples = Math.max(1, (int)Math.ceil(length / stepSize));
        Vec3 point = start;
        for (int i = 0; i <= samples; i++) {
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, spread, spread, spread, 0.0);
            point = point.m_82549_(step);
        }
    }

    private static void renderMageMagicMissileTrail(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        if (length < 1.0E-4) {
            level.m_8767_(MAGE_MAGIC_MISSILE_PARTICLE, start.f_82479_, start.f_82480_, start.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            return;
        }

        Vec3 step = delta.m_82541_().m_82490_(0.2);
        // The same sampling as the fire trail, with a fixed 0.2 step.
        int samples = Math.max(1, (int)Math.ceil(length / 0.2));
        Vec3 point = start;
        for (int i = 0; i <= samples; i++) {
            level.m_8767_(MAGE_MAGIC_MISSILE_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            point = point.m_82549_(step);
        }
    }

    private static void spawnMageProjectionPoof(ServerLevel level, Vec3 position) {
        level.m_8767_(MAGE_PROJECTION_PARTICLE, position.f_82479_, position.f_82480_ + 0.9, position.f_82481_, 24, 0.35, 0.75, 0.35, 0.02);
    }
}
