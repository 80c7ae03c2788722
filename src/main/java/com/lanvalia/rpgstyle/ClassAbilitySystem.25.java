package com.lanvalia.rpgstyle;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/*
 * Warlock ability zones: the Fiendish Hunger field, the Mark of Insanity catalyst and
 * the Dark Ritual circle. These members are declared elsewhere in this class and are
 * used here:
 *
 * private static boolean isHostileMob(Mob mob)
 * private static boolean isFiendishHungerAggroImmuneMob(Mob mob)
 * private static double getWarlockFiendishHungerRadius(boolean empowered)
 * private static float getWarlockFiendishHungerDamage(boolean empowered)
 * private static boolean lineIntersectsFiendishHungerCircle(Vec3 start, Vec3 end, Vec3 center, double radius)
 * private static double horizontalDistanceSqr(Vec3 first, Vec3 second)
 * private static LivingEntity findLivingEntity(ServerLevel level, UUID entityId)
 */
public final class ClassAbilitySystem {
    private static final DustParticleOptions WARLOCK_FIENDISH_HUNGER_PARTICLE =
            new DustParticleOptions(new Vector3f(0.12F, 0.06F, 0.16F), 1.0F);
    private static final DustParticleOptions WARLOCK_DARK_RITUAL_RING_PARTICLE =
            new DustParticleOptions(new Vector3f(0.02F, 0.02F, 0.02F), 1.15F);
    private static final DustParticleOptions WARLOCK_DARK_RITUAL_NUMBER_PARTICLE =
            new DustParticleOptions(new Vector3f(0.9F, 0.08F, 0.08F), 1.0F);

    /**
     * One Fiendish Hunger field at a fixed center. tick returns false once the field should be
     * dropped, which happens when the owner is gone or dead, or after 240 ticks.
     */
    private static final class FiendishHungerZone {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private final boolean empowered;
        private final boolean darkSicknessActive;
        private int age;

        private FiendishHungerZone(ServerLevel level, UUID ownerId, Vec3 center, boolean empowered, boolean darkSicknessActive) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
            this.empowered = empowered;
            this.darkSicknessActive = darkSicknessActive;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            renderParticles(level);
            double radius = getWarlockFiendishHungerRadius(empowered);
            AABB bounds = new AABB(
                    center.f_82479_ - radius, center.f_82480_ - 1.0, center.f_82481_ - radius,
                    center.f_82479_ + radius, center.f_82480_ + 3.0, center.f_82481_ + radius
            );
            // The box is grown by 2 so mobs just outside the field are also checked and can be
            // steered around it. Players use the ungrown box because only players inside are
            // affected.
            for (Mob mob : level.m_6443_(Mob.class, bounds.m_82400_(2.0), Entity::m_6084_)) {
                boolean inside = contains(mob);
                LivingEntity target = mob.m_5448_();
                if (inside) {
                    mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, true, true));
                    applyDarkSickness(mob);
                    // Damage lands every 50 ticks (ages 50, 100, ... 200), never on the first
                    // tick. That gives four hits over the 240-tick life.
                    if (age > 0 && age % 50 == 0) {
                        mob.m_6469_(owner.m_269291_().m_269104_(owner, owner), getWarlockFiendishHungerDamage(empowered));
                    }
                    // A mob inside whose target stands outside drops that target, unless the mob
                    // is aggro-immune. A mob whose target is also inside keeps it.
                    if (target != null && !contains(target) && !isFiendishHungerAggroImmuneMob(mob)) {
                        mob.m_6710_(null);
                        mob.m_21573_().m_26573_();
                    }
                    guideMobOutward(mob);
                } else if (target != null && !contains(target) && lineIntersectsFiendishHungerCircle(mob.m_20182_(), target.m_20182_(), center, radius)) {
                    guideMobAround(mob, target);
                }
            }

            for (Player player : level.m_6443_(Player.class, bounds, Entity::m_6084_)) {
                if (contains(player)) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, true, true));
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, true, true));
                    applyDarkSickness(player);
                }
            }

            // The age check follows the increment, so the field runs exactly 240 ticks, with ages
            // 0 to 239.
            age++;
            return age < 240;
        }

        private void applyDarkSickness(LivingEntity entity) {
            if (!darkSicknessActive) {
                return;
            }
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1, false, true, true));
            entity.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 60, 0, false, true, true));
        }

        /**
         * Vertically the entity's box only has to overlap the band from 1 below to 3 above the
         * center. Horizontally its position must lie within the radius; its box is not used for
         * this.
         */
        private boolean contains(Entity entity) {
            AABB bounds = entity.m_20191_();
            if (bounds.f_82292_ < center.f_82480_ - 1.0 || bounds.f_82289_ > center.f_82480_ + 3.0) {
                return false;
            }
            Vec3 position = entity.m_20182_();
            double deltaX = position.f_82479_ - center.f_82479_;
            double deltaZ = position.f_82481_ - center.f_82481_;
            double radius = getWarlockFiendishHungerRadius(empowered);
            return deltaX * deltaX + deltaZ * deltaZ <= radius * radius;
        }

        private void guideMobOutward(Mob mob) {
            Vec3 delta = mob.m_20182_().m_82546_(center);
            Vec3 direction = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
            // A mob at the exact center has no outward direction, so +X is used instead of
            // normalizing a near-zero vector.
            if (direction.m_82556_() < 0.0001) {
                direction = new Vec3(1.0, 0.0, 0.0);
            }
            // The mob is sent 1.25 past the edge so it stops fully outside the field.
            Vec3 destination = center.m_82549_(direction.m_82541_().m_82490_(getWarlockFiendishHungerRadius(empowered) + 1.25));
            mob.m_21573_().m_26519_(destination.f_82479_, mob.m_20186_(), destination.f_82481_, 1.1);
        }

        private void guideMobAround(Mob mob, LivingEntity target) {
            Vec3 mobOffset = mob.m_20182_().m_82546_(center);
            Vec3 targetOffset = target.m_20182_().m_82546_(center);
            double mobAngle = Math.atan2(mobOffset.f_82481_, mobOffset.f_82479_);
            double targetAngle = Math.atan2(targetOffset.f_82481_, targetOffset.f_82479_);
            double deltaAngle = Mth.m_14177_((float) Math.toDegrees(targetAngle - mobAngle));
            // Only the sign of the angle difference is used, so the units of deltaAngle do not
            // matter. A zero difference picks the positive side so the mob still moves. The step
            // is 0.7 radians (about 40 degrees) along the rim toward the target's side.
            double turn = Math.signum(deltaAngle == 0.0 ? 1.0 : deltaAngle) * 0.7;
            double waypointAngle = mobAngle + turn;
            double waypointRadius = getWarlockFiendishHungerRadius(empowered) + 1.25;
            Vec3 waypoint = new Vec3(
                    center.f_82479_ + Math.cos(waypointAngle) * waypointRadius,
                    mob.m_20186_(),
                    center.f_82481_ + Math.sin(waypointAngle) * waypointRadius
            );
            mob.m_21573_().m_26519_(waypoint.f_82479_, waypoint.f_82480_, waypoint.f_82481_, 1.0);
        }

        private void renderParticles(ServerLevel level) {
            for (int particleIndex = 0; particleIndex < 36; particleIndex++) {
                double angle = Math.PI * 2.0 * particleIndex / 36.0;
                // Taking the square root of a uniform random number spreads the 36 particles
                // evenly over the disc's area rather than bunching them at the center.
                double radius = Math.sqrt(level.f_46441_.m_188500_()) * getWarlockFiendishHungerRadius(empowered);
                double x = center.f_82479_ + Math.cos(angle) * radius;
                double z = center.f_82481_ + Math.sin(angle) * radius;
                double y = center.f_82480_ + 0.1 + level.f_46441_.m_188500_() * 2.4;
                level.m_8767_(WARLOCK_FIENDISH_HUNGER_PARTICLE, x, y, z, 1, 0.03, 0.05, 0.03, 0.0);
            }
        }
    }

    /**
     * Lasts up to 300 ticks and ends early if the marked target is missing or dead.
     */
    private static final class MarkOfInsanityCatalyst {
        private final ServerLevel level;
        private final UUID ownerId;
        private final UUID targetId;
        private final Set<UUID> mobsInside = new HashSet<>();
        private int age;

        private MarkOfInsanityCatalyst(ServerLevel level, UUID ownerId, UUID targetId) {
            this.level = level;
            this.ownerId = ownerId;
            this.targetId = targetId;
        }

        private boolean tick(ServerLevel level) {
            LivingEntity target = findLivingEntity(level, targetId);
            if (target == null || !target.m_6084_()) {
                return false;
            }

            // 25 is 5 squared, so hostile mobs within 5 blocks of the target count. The box grown
            // by 5 is only the coarse search area.
            double rangeSqr = 25.0;
            Set<UUID> currentlyInside = new HashSet<>();
            for (Mob mob : level.m_6443_(Mob.class, target.m_20191_().m_82400_(5.0), entity -> entity.m_6084_() && entity != target && isHostileMob(entity) && entity.m_20280_(target) <= rangeSqr)) {
                currentlyInside.add(mob.m_20148_());
                // The effect is applied only on entry. A mob that stays inside is not refreshed.
                if (!mobsInside.contains(mob.m_20148_())) {
                    mob.m_7292_(new MobEffectInstance(LanvaLiaMod.INSANE.get(), 120, 0, false, true, true));
                }
            }
            // The set is rebuilt every tick, so a mob that leaves and comes back counts as
            // entering again.
            mobsInside.clear();
            mobsInside.addAll(currentlyInside);

            age++;
            return age < 300;
        }
    }

    private static final class DarkRitualZone {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private final long createdTick;
        private final boolean cursedPentagramActive;
        private final int timeoutTicks;
        private int remainingSacrifices;
        private long lastSacrificeTick;
        private boolean resolved;

        private DarkRitualZone(ServerLevel level, UUID ownerId, Vec3 center, boolean cursedPentagramActive) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
            this.createdTick = level.m_46467_();
            this.cursedPentagramActive = cursedPentagramActive;
            // The cursed variant needs fewer sacrifices (3 instead of 5) but gives less time
            // between them (300 instead of 500 ticks).
            this.timeoutTicks = cursedPentagramActive ? 300 : 500;
            this.remainingSacrifices = cursedPentagramActive ? 3 : 5;
            this.lastSacrificeTick = createdTick;
        }

        private boolean tick(ServerLevel level) {
            if (resolved) {
                return false;
            }
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }
            // 1600 is 40 squared. Moving 40 or more blocks away horizontally fails the ritual.
            if (horizontalDistanceSqr(owner.m_20182_(), center) >= 1600.0) {
                fail(owner);
                return false;
            }
            // The timeout runs from the last sacrifice, not from creation, so each sacrifice
            // restarts it.
            if (level.m_46467_() - lastSacrificeTick >= timeoutTicks) {
                fail(owner);
                return false;
            }

            applyCursedPentagram(level);
            render(level);
            return true;
        }

        private void applyCursedPentagram(ServerLevel level) {
            if (!cursedPentagramActive) {
                return;
            }
            AABB bounds = new AABB(
                    center.f_82479_ - 5.0, center.f_82480_ - 1.0, center.f_82481_ - 5.0,
                    center.f_82479_ + 5.0, center.f_82480_ + 3.5, center.f_82481_ + 5.0
            );
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, bounds, target -> target.m_6084_() && contains(target))) {
                // The 2-tick duration is refreshed every tick while inside, so it wears off almost
                // as soon as an entity leaves.
                entity.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 2, 0, false, true, true));
            }
        }

        /**
         * Returns true when the sacrifice counted. The owner never counts, and nothing counts once
         * the ritual is resolved.
         */
        private boolean registerSacrifice(LivingEntity entity) {
            if (resolved || entity.m_20148_().equals(ownerId) || !contains(entity)) {
                return false;
            }
            remainingSacrifices--;
            lastSacrificeTick = level.m_46467_();
            if (remainingSacrifices <= 0) {
                ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
                if (owner != null && owner.m_6084_()) {
                    succeed(owner);
                } else {
                    // If the owner is offline or dead at the last sacrifice, the ritual just ends.
                    // No effect is given and no cooldown is set.
                    resolved = true;
                }
            }
            return true;
        }

        private boolean contains(Entity entity) {
            AABB bounds = entity.m_20191_();
            if (bounds.f_82292_ < center.f_82480_ - 1.0 || bounds.f_82289_ > center.f_82480_ + 3.5) {
                return false;
            }
            return horizontalDistanceSqr(entity.m_20182_(), center) <= 25.0;
        }

        private void fail(ServerPlayer owner) {
            resolved = true;
            // Failing sets the cooldown to 15 * 20 * 3 = 900 ticks.
            PlayerClassState.setCooldownTicks(owner, "warlock_dark_ritual", 15 * 20 * 3);
        }

        private void succeed(ServerPlayer owner) {
            resolved = true;
            owner.m_7292_(new MobEffectInstance(LanvaLiaMod.DARK_SERVANT.get(), 20 * 120, 0, false, true, true));
            // Succeeding sets the longer cooldown of 3 * 20 * 60 = 3600 ticks. The effect above
            // lasts 2400 ticks.
            PlayerClassState.setCooldownTicks(owner, "warlock_dark_ritual", 3 * 20 * 60);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11894_, SoundSource.HOSTILE, 1.8F, 0.92F);
        }

        private void render(ServerLevel level) {
            double y = center.f_82480_ + 0.05;
            for (int particleIndex = 0; particleIndex < 64; particleIndex++) {
                // The outer ring turns 0.02 radians per game tick.
                double angle = (createdTick + level.m_46467_()) * 0.02 + particleIndex * (Math.PI * 2.0 / 64.0);
                double x = center.f_82479_ + Math.cos(angle) * 5.0;
                double z = center.f_82481_ + Math.sin(angle) * 5.0;
                level.m_8767_(WARLOCK_DARK_RITUAL_RING_PARTICLE, x, y, z, 1, 0.01, 0.0, 0.01, 0.0);
            }

            for (int particleIndex = 0; particleIndex < 24; particleIndex++) {
                double angle = particleIndex * (Math.PI * 2.0 / 24.0);
                // Here particleIndex % 3 is an int and the division is by a double, giving 0, 0.5
                // or 1. The inner ring therefore alternates between radii 1.1, 1.275 and 1.45.
                double radius = 1.1 + 0.35 * (particleIndex % 3 / 2.0);
                double x = center.f_82479_ + Math.cos(angle) * radius;
                double z = center.f_82481_ + Math.sin(angle) * radius;
                level.m_8767_(WARLOCK_DARK_RITUAL_RING_PARTICLE, x, y, z, 1, 0.01, 0.0, 0.01, 0.0);
            }

            renderNumber(level, y + 0.12);
        }

        // Draws the remaining sacrifice count as a seven-segment digit above the circle's center.
        private void renderNumber(ServerLevel level, double y) {
            // Segment order is top, upper right, lower right, bottom, lower left, upper left,
            // middle. The default draws "5", which covers the starting count of the non-cursed
            // ritual.
            boolean[] segments = switch (remainingSacrifices) {
                case 1 -> new boolean[] {false, true, true, false, false, false, false};
                case 2 -> new boolean[] {true, true, false, true, true, false, true};
                case 3 -> new boolean[] {true, true, true, true, false, false, true};
                case 4 -> new boolean[] {false, true, true, false, false, true, true};
                default -> new boolean[] {true, false, true, true, false, true, true};
            };
            double halfWidth = 0.45;
            double midY = y + 0.75;
            double topY = y + 1.5;
            double bottomY = y;
            double leftX = center.f_82479_ - halfWidth;
            double rightX = center.f_82479_ + halfWidth;
            if (segments[0]) renderLine(level, leftX, topY, center.f_82481_, rightX, topY, center.f_82481_);
            if (segments[1]) renderLine(level, rightX, topY, center.f_82481_, rightX, midY, center.f_82481_);
            if (segments[2]) renderLine(level, rightX, midY, center.f_82481_, rightX, bottomY, center.f_82481_);
            if (segments[3]) renderLine(level, leftX, bottomY, center.f_82481_, rightX, bottomY, center.f_82481_);
            if (segments[4]) renderLine(level, leftX, midY, center.f_82481_, leftX, bottomY, center.f_82481_);
            if (segments[5]) renderLine(level, leftX, topY, center.f_82481_, leftX, midY, center.f_82481_);
            if (segments[6]) renderLine(level, leftX, midY, center.f_82481_, rightX, midY, center.f_82481_);
        }

        private void renderLine(ServerLevel level, double startX, double startY, double startZ, double endX, double endY, double endZ) {
            Vec3 start = new Vec3(startX, startY, startZ);
            Vec3 end = new Vec3(endX, endY, endZ);
            Vec3 delta = end.m_82546_(start);
            // Points are spaced about 0.12 apart, with at least 2 steps. Both ends are drawn, so
            // every line has at least three points.
            int steps = Math.max(2, Mth.m_14165_(delta.m_82553_() / 0.12));
            for (int step = 0; step <= steps; step++) {
                Vec3 point = start.m_82549_(delta.m_82490_(step / (double) steps));
                level.m_8767_(WARLOCK_DARK_RITUAL_NUMBER_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.01, 0.01, 0.01, 0.0);
            }
        }
    }
}
