/*
 * Roots an entity under the Disfigured effect and makes nearby mobs afraid of it, through static
 * helpers called each tick and on damage. apply adds the effect and runs tickEntity at once.
 * tickEntity calls enforceMovement, then frightens each nearby mob once per application.
 * enforceMovement zeroes motion, calms mobs and, on the server, pins the entity to a start
 * position kept in its persistent data. onAttackDamage ends the effect when a living attacker or a
 * projectile hits, and clearState wipes the stored position and the set of mobs already
 * frightened.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public final class DisfiguredEffect extends MobEffect {
    /**
     * Persistent-data keys for the pinned start position, its dimension id, and a compound of mob
     * UUIDs already frightened during the current application.
     */
    private static final String X = "LanvaLiaDisfiguredX";
    private static final String Y = "LanvaLiaDisfiguredY";
    private static final String Z = "LanvaLiaDisfiguredZ";
    private static final String DIMENSION = "LanvaLiaDisfiguredDimension";
    private static final String SEEN = "LanvaLiaDisfiguredFearedMobs";

    public DisfiguredEffect() {
        super(MobEffectCategory.HARMFUL, 0x943A54);
        // The -1.0 MULTIPLY_TOTAL modifier scales the final f_22279_ value by 1 + (-1) = 0 for as
        // long as the effect is active.
        m_19472_(Attributes.f_22279_, "26d2a791-0950-491b-91f5-764df71ae27d", -1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * True only while the entity is alive and still has Disfigured; enforceMovement and tickEntity
     * both use this as their gate.
     */
    public static boolean isImmobilized(LivingEntity entity) {
        return entity.m_6084_() && entity.m_21023_(LanvaLiaMod.DISFIGURED.get());
    }

    public static void apply(LivingEntity entity) {
        // Gives a 140-tick effect; if the entity does not accept it, no stored state is touched.
        if (!entity.m_7292_(new MobEffectInstance(LanvaLiaMod.DISFIGURED.get(), 140))) {
            return;
        }
        // Clearing first drops the old anchor and seen-mob set, so a fresh application pins at the
        // current spot and can frighten every nearby mob again.
        clearState(entity);
        tickEntity(entity);
    }

    public static void enforceMovement(LivingEntity entity) {
        // Once the effect is gone the stored state is removed, so a later application starts
        // clean.
        if (!isImmobilized(entity)) {
            clearState(entity);
            return;
        }
        entity.m_20256_(Vec3.f_82478_);
        entity.m_6858_(false);
        entity.m_6862_(false);
        // Mobs lose their path and their move target is set to their own position at speed 0, so
        // AI cannot walk them off the spot.
        if (entity instanceof Mob mob) {
            mob.m_21573_().m_26573_();
            mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0D);
            // Unless MobAggroCompat exempts it, the mob also forgets its target, three brain
            // memories and its last attacker, and a neutral mob loses its anger target and has its
            // anger time set to 0.
            if (!MobAggroCompat.isImmune(mob)) {
                mob.m_6710_(null);
                mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);
                mob.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                mob.m_6274_().m_21936_(MemoryModuleType.f_26334_);
                mob.m_6703_(null);
                if (mob instanceof NeutralMob neutralMob) {
                    neutralMob.m_6925_(null);
                    neutralMob.m_7870_(0);
                }
            }
        }

        // Position pinning runs on the server only; on the client, motion is only zeroed by the
        // steps above.
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag persistentData = entity.getPersistentData();
        String dimensionId = entity.m_9236_().m_46472_().m_135782_().toString();
        // The anchor is recorded on the first server tick and recorded again after a dimension
        // change, because coordinates from the old dimension do not apply in the new one.
        if (!persistentData.m_128441_(X) || !persistentData.m_128461_(DIMENSION).equals(dimensionId)) {
            persistentData.m_128347_(X, entity.m_20185_());
            persistentData.m_128347_(Y, entity.m_20186_());
            persistentData.m_128347_(Z, entity.m_20189_());
            persistentData.m_128359_(DIMENSION, dimensionId);
        }
        Vec3 startPosition = new Vec3(persistentData.m_128459_(X), persistentData.m_128459_(Y), persistentData.m_128459_(Z));
        // 1.0E-6 is a squared distance, so drifting more than 0.001 blocks from the anchor
        // triggers the snap back.
        if (entity.m_20182_().m_82557_(startPosition) > 1.0E-6D) {
            // Players are moved with m_6021_, while other entities get m_146884_.
            if (entity instanceof ServerPlayer serverPlayer) {
                serverPlayer.m_6021_(startPosition.f_82479_, startPosition.f_82480_, startPosition.f_82481_);
            } else {
                entity.m_146884_(startPosition);
            }
        }
    }

    public static void tickEntity(LivingEntity entity) {
        enforceMovement(entity);
        if (entity.m_9236_().m_5776_() || !isImmobilized(entity)) {
            return;
        }

        CompoundTag persistentData = entity.getPersistentData();
        // When SEEN is absent this returns a new, detached compound, which is why it is written
        // back after the loop.
        CompoundTag seen = persistentData.m_128469_(SEEN);
        // The 8-block box is trimmed to a sphere by the squared-distance test against 64 = 8 * 8;
        // a mob in a box corner 10 blocks away has squared distance 100 and is skipped.
        for (Mob mob : entity.m_9236_().m_6443_(
                Mob.class,
                entity.m_20191_().m_82400_(8.0D),
                other -> other != entity && other.m_6084_() && !other.m_5833_()
                        && other.m_20280_(entity) <= 64.0D)) {
            // Mobs are tracked by UUID, so each one is frightened at most once per application
            // even across many ticks.
            String key = mob.m_20148_().toString();
            if (seen.m_128471_(key)) {
                continue;
            }
            seen.m_128379_(key, true);
            ClassAbilitySystem.applyDisfiguredFrightened(entity, mob);
        }
        persistentData.m_128365_(SEEN, seen);
    }

    public static void onAttackDamage(LivingEntity target, DamageSource source) {
        // Hits are ignored when the target lacks the effect or when the damage is of type
        // f_268440_.
        if (!target.m_21023_(LanvaLiaMod.DISFIGURED.get()) || source.m_276093_(DamageTypes.f_268440_)) {
            return;
        }
        // Only damage caused by a living entity or delivered by a projectile breaks the effect.
        if (!(source.m_7639_() instanceof LivingEntity) && !(source.m_7640_() instanceof Projectile)) {
            return;
        }

        target.m_21195_(LanvaLiaMod.DISFIGURED.get());
        clearState(target);
        // Every Frightened mob within 18 blocks (squared distance 324 = 18 * 18) has that state
        // cleared, whether or not this target caused it.
        for (Mob mob : target.m_9236_().m_6443_(
                Mob.class,
                target.m_20191_().m_82400_(18.0D),
                other -> other.m_6084_() && other.m_20280_(target) <= 324.0D
                        && other.m_21023_(LanvaLiaMod.FRIGHTENED.get()))) {
            ClassAbilitySystem.clearRendFrightened(mob);
        }
    }

    public static void clearState(LivingEntity entity) {
        // Persistent data is edited only on the server, so calls on the client do nothing.
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag persistentData = entity.getPersistentData();
        persistentData.m_128473_(X);
        persistentData.m_128473_(Y);
        persistentData.m_128473_(Z);
        persistentData.m_128473_(DIMENSION);
        persistentData.m_128473_(SEEN);
    }
}
