package com.lanvalia.rpgstyle;
import com.mojang.authlib.GameProfile;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

public final class ClassAbilitySystem {

    /**
     * Body shared by every decoy effect in this class. The overrides below return fixed answers,
     * and any hit is handed to handleMageProjectionDecoyAttack instead of normal damage. The
     * decoy's lifetime is therefore set by the owning effect, not by its health.
     */
    private static final class PlayerDecoyFakePlayer extends FakePlayer {
        private PlayerDecoyFakePlayer(ServerLevel level, GameProfile profile) {
            super(level, profile);
        }

        public boolean m_6673_(DamageSource source) {
            return false;
        }

        public boolean m_7500_() {
            return false;
        }

        @Override
        public boolean m_5833_() {
            return false;
        }

        public boolean m_271807_() {
            return true;
        }

        public boolean m_7099_(Player player) {
            return true;
        }

        public boolean m_6097_() {
            return true;
        }

        // Runs the base entity tick and physics without any player input.
        public void m_8119_() {
            m_6075_();
            m_7023_(Vec3.f_82478_);
            m_267651_(true);
        }

        /**
         * The damage amount is ignored, and whatever handleMageProjectionDecoyAttack returns is
         * reported as the hit result.
         */
        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            return handleMageProjectionDecoyAttack(this);
        }

        /**
         * Falls are refused outright, so drops from ledges never hurt the decoy.
         */
        public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
            return false;
        }
    }

    private static final class RogueShadowSubstitutionState {
        private final ServerLevel level;
        private final Vec3 origin;
        private final long expiresAt;

        private RogueShadowSubstitutionState(ServerLevel level, Vec3 origin, long expiresAt) {
            this.level = level;
            this.origin = origin;
            this.expiresAt = expiresAt;
        }
    }

    private static final class RogueDeceiveDecoy {
        private final ServerLevel level;
        private final UUID ownerId;
        private final UUID decoyId;
        private final Vec3 direction;
        private final long expiresAt;
        private final Set<UUID> targetedMobIds = new HashSet<>();
        private UUID forcedOwnerTargetId;

        private RogueDeceiveDecoy(ServerLevel level, UUID ownerId, UUID decoyId, Vec3 direction, long expiresAt) {
            this.level = level;
            this.ownerId = ownerId;
            this.decoyId = decoyId;
            this.direction = direction;
            this.expiresAt = expiresAt;
        }

        /**
         * Returns null when the entity is not loaded, is not a FakePlayer, or is dead. Both tick
         * and remove treat null as the decoy being gone.
         */
        private FakePlayer getDecoy(Level level) {
            if (level instanceof ServerLevel serverLevel && serverLevel.m_8791_(this.decoyId) instanceof FakePlayer decoy && decoy.m_6084_()) {
                return decoy;
            }
            return null;
        }

        /**
         * forcedOwnerTargetId holds a single mob, so forcing a new mob hands the previous one back
         * to normal decoy handling.
         */
        private boolean isForcedOwnerTarget(Mob mob) {
            return mob.m_20148_().equals(this.forcedOwnerTargetId);
        }

        /**
         * Immune mobs never become the forced target. The forced mob is dropped from
         * targetedMobIds so that remove will not clear its target on the owner.
         */
        private void forceOwnerTarget(Mob mob, ServerPlayer owner) {
            if (MobAggroCompat.isImmune(mob)) {
                return;
            }
            this.forcedOwnerTargetId = mob.m_20148_();
            this.targetedMobIds.remove(mob.m_20148_());
            mob.m_6710_(owner);
            mob.m_6703_(owner);
        }

        /**
         * Returning false means the effect is finished, and every false path here has already
         * called remove. Expiry is checked before the five-tick cadence, so the expiry tick is
         * never skipped.
         */
        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            FakePlayer decoy = this.getDecoy(level);
            if (owner == null || !owner.m_6084_() || decoy == null || !isRogueTricksterDeceiveActive(owner)) {
                this.remove(level, false);
                return false;
            }

            decoy.m_6858_(true);
            // Walks the decoy along the stored direction at 0.18 per tick while keeping its
            // current vertical velocity. For example, a direction of (1, 0, 0) moves it 3.6 blocks
            // every 20 ticks.
            decoy.m_20334_(this.direction.f_82479_ * 0.18, decoy.m_20184_().f_82480_, this.direction.f_82481_ * 0.18);
            decoy.m_20242_(false);

            long gameTime = level.m_46467_();
            if (gameTime >= this.expiresAt) {
                this.remove(level, true);
                return false;
            }
            // Mobs are retargeted only when game time is a multiple of 5, which is four passes per
            // 20 ticks.
            if (gameTime % 5L != 0L) {
                return true;
            }

            List<Mob> mobs = level.m_6443_(
                    Mob.class,
                    decoy.m_20191_().m_82400_(64.0),
                    ClassAbilitySystem::isEligiblePlayerDecoyTarget
            );
            for (Mob mob : mobs) {
                // A forced mob is held on the owner on every pass, and its target is set again
                // only if it has drifted.
                if (this.isForcedOwnerTarget(mob)) {
                    this.targetedMobIds.remove(mob.m_20148_());
                    if (mob.m_5448_() != owner) {
                        mob.m_6710_(owner);
                        mob.m_6703_(owner);
                    }
                    continue;
                }

                LivingEntity currentTarget = mob.m_5448_();
                // The owner takes a mob back only when the owner is not HIDDEN, the mob is idle or
                // on the decoy, the owner is within the mob's follow range, and the owner is
                // strictly closer than the decoy. On a tie the mob stays on the decoy.
                if (!owner.m_21023_(LanvaLiaMod.HIDDEN.get())
                        && (currentTarget == null || currentTarget == decoy)
                        && mob.m_20270_(owner) <= getMobFollowRange(mob)
                        && mob.m_20280_(owner) < mob.m_20280_(decoy)) {
                    this.targetedMobIds.remove(mob.m_20148_());
                    mob.m_6710_(owner);
                    mob.m_6703_(owner);
                    continue;
                }

                // A mob busy with any other target is left alone and dropped from tracking.
                if (currentTarget != null && currentTarget != decoy) {
                    this.targetedMobIds.remove(mob.m_20148_());
                    continue;
                }

                // A mob that no longer qualifies is released only if it was on the decoy. Idle
                // mobs stay idle.
                if (!shouldMobTargetRogueDeceiveDecoy(level, mob, decoy)) {
                    if (currentTarget == decoy) {
                        this.targetedMobIds.remove(mob.m_20148_());
                        mob.m_6710_(null);
                        mob.m_21561_(false);
                        mob.m_21573_().m_26573_();
                    }
                    continue;
                }

                // The mob is recorded before it is targeted, so remove can release it later.
                this.targetedMobIds.add(mob.m_20148_());
                if (currentTarget != decoy) {
                    targetPlayerDecoy(mob, decoy);
                }
            }
            return true;
        }

        /**
         * This runs on every end path, early or expired. The owner loses HIDDEN and its persistent
         * override key either way, and the poof shows only on expiry. Only tracked mobs still
         * aimed at the decoy lose their target. The removal is announced before the entity is
         * discarded.
         */
        private void remove(ServerLevel level, boolean poof) {
            FakePlayer decoy = this.getDecoy(level);
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner != null) {
                owner.m_21195_(LanvaLiaMod.HIDDEN.get());
                owner.getPersistentData().m_128473_("LanvaLiaRogueDeceiveHiddenOverrideUntil");
            }
            if (poof && decoy != null) {
                spawnMageProjectionPoof(level, decoy.m_20182_());
            }
            for (UUID mobId : Set.copyOf(this.targetedMobIds)) {
                if (level.m_8791_(mobId) instanceof Mob mob && !MobAggroCompat.isImmune(mob) && mob.m_5448_() == decoy) {
                    mob.m_6710_(null);
                    mob.m_21561_(false);
                    mob.m_21573_().m_26573_();
                }
            }
            this.targetedMobIds.clear();
            if (decoy != null) {
                announceMageProjectionDecoyRemoval(level, decoy);
                level.m_143261_(decoy, Entity.RemovalReason.DISCARDED);
            }
        }
    }

    private static final class RogueShadowSubstitutionDecoy {
        private final ServerLevel level;
        private final UUID ownerId;
        private final UUID decoyId;
        private final long expiresAt;
        private final Set<UUID> targetedMobIds = new HashSet<>();

        private RogueShadowSubstitutionDecoy(ServerLevel level, UUID ownerId, UUID decoyId, long expiresAt) {
            this.level = level;
            this.ownerId = ownerId;
            this.decoyId = decoyId;
            this.expiresAt = expiresAt;
        }

        private FakePlayer getDecoy(Level level) {
            if (level instanceof ServerLevel serverLevel && serverLevel.m_8791_(this.decoyId) instanceof FakePlayer decoy && decoy.m_6084_()) {
                return decoy;
            }
            return null;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            FakePlayer decoy = this.getDecoy(level);
            if (owner == null || !owner.m_6084_() || decoy == null || !isRogueTricksterShadowSubstitutionActive(owner)) {
                this.remove(level, false);
                return false;
            }

            // The decoy is pinned horizontally, and only its vertical velocity is kept.
            decoy.m_20334_(0.0, decoy.m_20184_().f_82480_, 0.0);
            decoy.m_20242_(false);

            long gameTime = level.m_46467_();
            if (gameTime >= this.expiresAt) {
                this.remove(level, true);
                return false;
            }
            if (gameTime % 5L != 0L) {
                return true;
            }

            List<Mob> mobs = level.m_6443_(
                    Mob.class,
                    decoy.m_20191_().m_82400_(64.0),
                    ClassAbilitySystem::isEligiblePlayerDecoyTarget
            );
            for (Mob mob : mobs) {
                LivingEntity currentTarget = mob.m_5448_();
                // Unlike the deceive decoy, this one also pulls mobs that are already hunting the
                // owner. Only mobs on a third target are skipped.
                if (currentTarget != null && currentTarget != owner && currentTarget != decoy) {
                    this.targetedMobIds.remove(mob.m_20148_());
                    continue;
                }

                if (!shouldMobTargetRogueDeceiveDecoy(level, mob, decoy)) {
                    if (currentTarget == decoy) {
                        this.targetedMobIds.remove(mob.m_20148_());
                        mob.m_6710_(null);
                        mob.m_21561_(false);
                        mob.m_21573_().m_26573_();
                    }
                    continue;
                }

                this.targetedMobIds.add(mob.m_20148_());
                if (currentTarget != decoy) {
                    targetPlayerDecoy(mob, decoy);
                }
            }
            return true;
        }

        /**
         * Same teardown as the deceive decoy, but with no owner state to clear.
         */
        private void remove(ServerLevel level, boolean poof) {
            FakePlayer decoy = this.getDecoy(level);
            if (poof && decoy != null) {
                spawnMageProjectionPoof(level, decoy.m_20182_());
            }
            for (UUID mobId : Set.copyOf(this.targetedMobIds)) {
                if (level.m_8791_(mobId) instanceof Mob mob && !MobAggroCompat.isImmune(mob) && mob.m_5448_() == decoy) {
                    mob.m_6710_(null);
                    mob.m_21561_(false);
                    mob.m_21573_().m_26573_();
                }
            }
            this.targetedMobIds.clear();
            if (decoy != null) {
                announceMageProjectionDecoyRemoval(level, decoy);
                level.m_143261_(decoy, Entity.RemovalReason.DISCARDED);
            }
        }
    }

    private static final class MageProjectionDecoy {
        private final ServerLevel level;
        private final UUID ownerId;
        private final UUID decoyId;
        private final long expiresAt;
        private final Set<UUID> trickedMobIds = new HashSet<>();

        private MageProjectionDecoy(ServerLevel level, UUID ownerId, UUID decoyId, long expiresAt) {
            this.level = level;
            this.ownerId = ownerId;
            this.decoyId = decoyId;
            this.expiresAt = expiresAt;
        }

        private FakePlayer getDecoy(Level level) {
            if (level instanceof ServerLevel serverLevel && serverLevel.m_8791_(this.decoyId) instanceof FakePlayer decoy && decoy.m_6084_()) {
                return decoy;
            }
            return null;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            FakePlayer decoy = this.getDecoy(level);
            if (owner == null || !owner.m_6084_() || decoy == null) {
                this.remove(level, false);
                return false;
            }

            // The projection ends at once, without a poof, if the owner changes class, is below
            // class level 3, or the projection is no longer active.
            if (PlayerClassState.getSelectedClass(owner) != PlayerClass.MAGE
                    || PlayerClassState.getClassLevel(owner) < 3
                    || !isMageConjurerProjectionActive(owner)) {
                this.remove(level, false);
                return false;
            }

            decoy.m_20334_(0.0, decoy.m_20184_().f_82480_, 0.0);
            decoy.m_20242_(false);

            long gameTime = level.m_46467_();
            if (gameTime >= this.expiresAt) {
                this.remove(level, true);
                return false;
            }

            if (gameTime % 5L != 0L) {
                return true;
            }

            // The search reaches 32 blocks, half the reach of the rogue decoys. Aggro-immune mobs
            // are filtered out before the preference check.
            List<Mob> mobs = level.m_6443_(
                    Mob.class,
                    decoy.m_20191_().m_82400_(32.0),
                    mob -> isEligiblePlayerDecoyTarget(mob) && !isMageProjectionAggroImmuneMob(mob)
            );
            for (Mob mob : mobs) {
                if (!shouldMobPreferMageProjectionDecoy(mob, owner, decoy)) {
                    continue;
                }
                if (mob.m_5448_() != decoy) {
                    targetPlayerDecoy(mob, decoy);
                }
                // The set is only ever added to, so a mob that later lost interest still counts
                // for the suppression applied on expiry.
                this.trickedMobIds.add(mob.m_20148_());
            }
            return true;
        }

        /**
         * Suppression is applied only on natural expiry. An early end neither poofs nor
         * suppresses, and mob targets are not reset here.
         */
        private void remove(ServerLevel level, boolean poof) {
            FakePlayer decoy = this.getDecoy(level);
            if (poof && decoy != null) {
                spawnMageProjectionPoof(level, decoy.m_20182_());
                applyMageProjectionAggroSuppression(level, this.ownerId, this.trickedMobIds);
            }
            if (decoy != null) {
                announceMageProjectionDecoyRemoval(level, decoy);
                level.m_143261_(decoy, Entity.RemovalReason.DISCARDED);
            }
        }
    }

    private static final class MageFireballProjectile {
        private final ServerLevel level;
        private final UUID ownerId;
        private final int skillSlot;
        private final int refundEnergy;
        private Vec3 position;
        private Vec3 velocity;
        private int age;

        private MageFireballProjectile(ServerLevel level, UUID ownerId, Vec3 position, Vec3 velocity, int skillSlot, int refundEnergy) {
            this.level = level;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.skillSlot = skillSlot;
            this.refundEnergy = refundEnergy;
        }

        /**
         * If the owner is offline or dead, the fireball is dropped without detonating.
         */
        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            Vec3 previous = this.position;
            // Gravity of 0.055 is added before each move, so even the first step curves down.
            // Starting with no vertical speed, the fireball has dropped 0.055 after one tick and
            // 0.165 after two.
            this.velocity = this.velocity.m_82520_(0.0, -0.055, 0.0);
            Vec3 next = previous.m_82549_(this.velocity);
            renderMageFireballTrail(level, previous, next);
            renderMageFireballOrb(level, next);
            // The segment from previous to next is swept so a fast fireball cannot step past a
            // wall. It checks block colliders only and ignores fluids, and detonation happens at
            // the hit point rather than at next.
            BlockHitResult hitResult = level.m_45547_(new ClipContext(previous, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            if (hitResult.m_6662_() != HitResult.Type.MISS) {
                detonateMageFireball(level, this.ownerId, hitResult.m_82450_(), this.skillSlot, this.refundEnergy);
                return false;
            }

            this.position = next;
            this.age++;
            // After 40 moves the fireball bursts wherever it is.
            if (this.age >= 40) {
                detonateMageFireball(level, this.ownerId, this.position, this.skillSlot, this.refundEnergy);
                return false;
            }
            return true;
        }
    }

    private static final class MageChainLightningCast {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Set<UUID> hitEntities = new HashSet<>();
        private final boolean piercing;
        private final int refundEnergy;
        private Vec3 position;
        private Vec3 velocity;
        private LivingEntity activeTarget;
        /**
         * This is the travel budget for the whole cast, shared across bounces. It is never reset
         * when a new target is picked.
         */
        private double remainingDistance = 16.0;
        private int age;
        private int hitsLanded;

        private MageChainLightningCast(ServerLevel level, UUID ownerId, Vec3 position, Vec3 velocity, boolean piercing, int refundEnergy) {
            this.level = level;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.piercing = piercing;
            this.refundEnergy = refundEnergy;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            Vec3 previous = this.position;
            Vec3 next;
            if (this.activeTarget != null && this.activeTarget.m_6084_()) {
                Vec3 targetPoint = this.activeTarget.m_20191_().m_82399_();
                Vec3 toTarget = targetPoint.m_82546_(previous);
                double distanceToTarget = toTarget.m_82553_();
                // The bolt is already at the target centre; snapping avoids normalising a
                // near-zero vector.
                if (distanceToTarget < 0.0001) {
                    next = targetPoint;
                } else {
                    Vec3 direction = toTarget.m_82541_();
                    this.velocity = direction.m_82490_(1.45);
                    // Each step is at most 1.45 and never passes the target centre.
                    next = previous.m_82549_(direction.m_82490_(Math.min(1.45, distanceToTarget)));
                }
            } else {
                double stepDistance = Math.min(1.45, this.remainingDistance);
                next = previous.m_82549_(this.velocity.m_82541_().m_82490_(stepDistance));
            }

            renderMageChainLightningTrail(level, previous, next);
            this.position = next;
            this.age++;
            // Homing steps spend the budget as well. The jump onto a struck target's centre in the
            // bounce path does not.
            this.remainingDistance = Math.max(0.0, this.remainingDistance - previous.m_82554_(next));
            if (this.piercing) {
                List<LivingEntity> struckTargets = findMageChainLightningTargetsAlongSegment(level, owner, previous, next, this.hitEntities);
                for (LivingEntity struckTarget : struckTargets) {
                    this.hitEntities.add(struckTarget.m_20148_());
                    // Example: if m_21230_ gives 4 and two hits have already landed, damage is 4 +
                    // (4 / 2) * 3 + 2 = 12.
                    float damage = 4.0F + (struckTarget.m_21230_() / 2) * 3.0F + this.hitsLanded * 1.0F;
                    hurtWithMageSkill(owner, struckTarget, damage, 3, this.refundEnergy);
                    this.hitsLanded++;
                    // The sixth landed hit ends the cast, even partway through a segment.
                    if (this.hitsLanded > 5) {
                        return false;
                    }
                }
                // A piercing bolt never bounces. It runs until 60 ticks pass or the 16-block
                // budget is spent, which takes about 12 full steps of 1.45.
                return this.age < 60 && !(this.remainingDistance <= 0.0);
            }

            // A strike counts when the bolt is within 0.5 of the active target's centre. Otherwise
            // the segment is scanned for the first fresh target, and hitEntities keeps anything
            // from being struck twice.
            LivingEntity struckTarget = this.activeTarget != null
                    && this.activeTarget.m_6084_()
                    && next.m_82557_(this.activeTarget.m_20191_().m_82399_()) <= 0.5
                    ? this.activeTarget
                    : findFirstMageChainLightningTarget(level, owner, previous, next, this.hitEntities);
            if (struckTarget != null) {
                this.hitEntities.add(struckTarget.m_20148_());
                float damage = 4.0F + (struckTarget.m_21230_() / 2) * 3.0F + this.hitsLanded * 1.0F;
                hurtWithMageSkill(owner, struckTarget, damage, 3, this.refundEnergy);
                this.hitsLanded++;
                if (this.hitsLanded > 5) {
                    return false;
                }

                LivingEntity bounceTarget = findMageChainLightningNearestBounceTarget(level, owner, struckTarget, this.hitEntities);
                if (bounceTarget == null) {
                    // If no fresh bounce target exists, the chain ends after this hit.
                    return false;
                }
                this.activeTarget = bounceTarget;
                // The next tick starts from the struck entity's centre. Returning true here skips
                // this tick's age and budget check.
                this.position = struckTarget.m_20191_().m_82399_();
                return true;
            }

            return this.age < 60 && !(this.remainingDistance <= 0.0);
        }
    }

    private static final class MageMagicMissile {
        private final ServerLevel level;
        private final UUID ownerId;
        private final UUID targetId;
        private final int refundEnergy;
        private Vec3 position;
        private int age;

        private MageMagicMissile(ServerLevel level, UUID ownerId, UUID targetId, Vec3 position, int refundEnergy) {
            this.level = level;
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.position = position;
            this.refundEnergy = refundEnergy;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            // The missile fizzles with no effect if its target is not loaded, is dead, or no
            // longer counts as hostile.
            if (!(level.m_8791_(this.targetId) instanceof Mob target) || !target.m_6084_() || !isHostileMob(target)) {
                return false;
            }

            Vec3 previous = this.position;
            Vec3 targetPoint = target.m_20191_().m_82399_();
            Vec3 toTarget = targetPoint.m_82546_(previous);
            double distanceToTarget = toTarget.m_82553_();
            Vec3 next;
            if (distanceToTarget < 0.0001) {
                next = targetPoint;
            } else {
                // The missile steps at most 0.85 toward the target's current centre, so it follows
                // a moving target. Its 40-tick life covers at most 34 blocks.
                next = previous.m_82549_(toTarget.m_82541_().m_82490_(Math.min(0.85, distanceToTarget)));
            }
            renderMageMagicMissileTrail(level, previous, next);
            this.position = next;
            this.age++;

            // A hit deals a fixed 7 damage with skill slot 0 and ends the missile.
            if (next.m_82557_(targetPoint) <= 0.25) {
                hurtWithMageSkill(owner, target, 7.0F, 0, this.refundEnergy);
                return false;
            }

            return this.age < 40;
        }
    }
}
